/*
 * Checks rotatePrint and transactionPrint on an enabled 62gDsl000. An upside-down rotation wraps
 * each job in its own mode byte. A sideways rotation holds printNormal lines until rotatePrint(2,
 * 1) ends it, and then prints them in page mode. A bitmap or a barcode printed under a rotation
 * goes out in page mode. A transaction holds all output until it is ended with 12.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import android.graphics.Bitmap;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RotateAndTransactionTest extends PosTestBase {
    /**
     * Each test starts on a freshly enabled printer with the init bytes already read.
     */
    @Before
    public void enable() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
    }

    @Test
    public void printsUpsideDown() throws Exception {
        pos.rotatePrint(2, 0x0103);
        pos.printNormal(2, "UP");
        // The job opens with 1B 7B 01 instead of 00 and sets it back to 00 after the text.
        assertEquals("1B 7B 01 " + HEADER + " 1B 21 01 1C 21 01 55 50 00 1B 7B 00 1C 72 90", printed());
        // A value of 1 ends the rotation, so the next job uses the plain PROLOGUE.
        pos.rotatePrint(2, 1);
        pos.printNormal(2, "UP");
        assertEquals(PROLOGUE + " 55 50 00 1C 72 91", printed());
    }

    @Test
    public void printsBufferedLinesSidewaysWhenTheRotationEnds() throws Exception {
        pos.setCharacterSet(932);
        // With code page 932 the header carries 1B 52 08 and 1B 52 41 in place of the defaults.
        String header932 = "1B 52 08 1B 52 41 1C 26 1C 43 01 1B 73 61 1B 61 00 1B 1F 1B 33 22 1C 2E 1C 43 00";
        pos.rotatePrint(2, 0x0101);
        pos.printNormal(2, "ABC\n");
        pos.printNormal(2, "DE\n");
        // While the sideways rotation is on, the lines are held back and nothing reaches the
        // printer.
        assertEquals("", printed());
        pos.rotatePrint(2, 1);
        // Page mode turned right, as wide as the widest line (3 cells of 12 dots), 24-dot lines.
        assertEquals("1B 4C 1B 54 03 1B 57 00 00 00 00 40 02 24 00 1B 33 18 0A "
                + "1B 7B 00 " + header932 + " 1B 21 01 1C 21 01 1C 26 1C 43 01 41 42 43 0A 00 1C 2E 1C 43 00 "
                + "1B 7B 00 " + header932 + " 1B 21 01 1C 21 01 1C 26 1C 43 01 44 45 0A 00 1C 2E 1C 43 00 "
                + "1B 0C 1B 53 1C 72 90", printed());
    }

    @Test
    public void turnsBitmapsAndBarcodesWhenAsked() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        // Under this rotation the bitmap goes out in page mode. 40 02 and 08 00 are 576 and 8
        // written low byte first: the line width and the bitmap's 8 pixels.
        pos.rotatePrint(2, 0x2102);
        pos.printBitmap(2, bitmap, -11, -1);
        assertEquals(HEADER + " 1B 73 61 1B 7B 00 1D 4C 00 00 1D 57 40 02 1B 4C 1B 54 01 1B 57 00 00 00 00 40 02 08 00 "
                + "1D 24 01 00 1B 2A 61 08 00 00 00 00 00 00 00 00 00 1B 0C 1B 53 1C 72 90", printed());
        pos.rotatePrint(2, 1);

        pos.rotatePrint(2, 0x1101);
        pos.printBarCode(2, "1234", 106, 50, 100, -1, -11);
        String out = printed();
        String pageMode = HEADER + " 1B 64 00 1B 4C 1B 54 03 1B 57 00 00 00 00 40 02";
        // Only the page-mode prefix is compared; the barcode bytes that follow are not checked.
        assertEquals(pageMode, out.substring(0, pageMode.length()));
        pos.rotatePrint(2, 1);

        // 0x0104 is refused, as is any rotation asked for on station 1.
        assertRefused(ErrorCode.Illegal, () -> pos.rotatePrint(2, 0x0104));
        assertRefused(ErrorCode.Illegal, () -> pos.rotatePrint(1, 0x0101));
    }

    @Test
    public void collectsATransactionAndPrintsItInOneGo() throws Exception {
        pos.transactionPrint(2, 11);
        pos.printNormal(2, "T");
        pos.cutPaper(100);
        // Inside the transaction, both the text and the cut are held back.
        assertEquals("", printed());
        pos.transactionPrint(2, 12);
        // Ending with 12 sends the text and the cut as one job with a single closing sequence.
        assertEquals(PROLOGUE + " 54 00 1B 64 00 1D 56 00 1C 72 90", printed());
        pos.transactionPrint(2, 12);
        // A second 12 with no transaction open sends nothing and is not refused, while 13 is
        // refused.
        assertEquals("", printed());
        assertRefused(ErrorCode.Illegal, () -> pos.transactionPrint(2, 13));
    }
}
