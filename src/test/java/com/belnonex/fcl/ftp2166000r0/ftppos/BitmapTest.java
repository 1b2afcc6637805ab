package com.belnonex.fcl.ftp2166000r0.ftppos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * Bitmaps drawn on the host's real canvas.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTest extends PosTestBase {
    /**
     * "1D 57 40 02" is the printing width, 0x0240 = 576 dots.
     */
    private static final String BITMAP_HEADER = HEADER + " 1B 73 61 1B 7B 00 1D 4C 00 00 1D 57 40 02";
    private Bitmap bitmap;

    /** A 16 x 4 bitmap, its left half black. */
    @Before
    public void draw() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        bitmap = Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(0, 0, 8, 4, black);
    }

    /** Rows of the 72-byte line, each with the given bytes at the given byte offset. */
    private static String rows(int count, int offset, String bytes) {
        // A 576-dot line is 72 bytes; the given bytes are placed at the offset and the rest padded
        // with 00.
        String row = ("00 ".repeat(offset) + bytes + " 00".repeat(72 - offset - bytes.split(" ").length)).trim();
        return (" " + row).repeat(count).trim();
    }

    @Test
    public void printsABitmapLeftCentredAndAtAGivenWidth() throws Exception {
        // Width -11 keeps the 16 pixels, two bytes a row: FF for the black half, 00 for the white.
        pos.printBitmap(2, bitmap, -11, -1);
        assertEquals(BITMAP_HEADER + " 1C 2A 83 04 00 " + rows(4, 0, "FF") + " 1C 72 90", printed());
        // Centred: (72 - 2) / 2 = 35 bytes in.
        pos.printBitmap(2, bitmap, 16, -2);
        assertEquals(BITMAP_HEADER + " 1C 2A 83 04 00 " + rows(4, 35, "FF") + " 1C 72 91", printed());
        // Scaled to 32 x 8 at the right edge; the first row shows the black half.
        pos.printBitmap(2, bitmap, 32, -3);
        String out = printed();
        // The 16 characters are " 1C 2A 83 08 00 " and one row is 72 * 3 - 1 characters, so only
        // the first row is compared; 68 = 72 - 4 puts the 4-byte row at the right edge.
        assertEquals(BITMAP_HEADER + " 1C 2A 83 08 00 " + rows(1, 68, "FF FF"), out.substring(0, (BITMAP_HEADER.length() + 16) + 72 * 3 - 1));

        assertRefused(ErrorCode.Illegal, () -> pos.printBitmap(2, null, -11, -1));
        assertRefused(ErrorCode.Illegal, () -> pos.printBitmap(2, bitmap, 0, -1));
        // At dot 576 no column is left on a 576-dot line.
        assertRefused(ErrorCode.Illegal, () -> pos.printBitmap(2, bitmap, 16, 576));
    }

    @Test
    public void printsARegisteredBitmapAndLogos() throws Exception {
        // The 62gDsl000 has no raster to register bitmaps in.
        assertRefused(ErrorCode.Failure, () -> pos.setBitmap(1, 2, bitmap, -11, -1));
        pos.close();
        enabled(PrinterModel.Ftp_62hDsl100);
        String prologue = "1B 7B 00 " + HEADER_62H + " 1B 21 01 1C 21 01";
        pos.setBitmap(1, 2, bitmap, -11, -1);
        // Registering sends at once, without the header; 48 is 72 bytes a row and 04 the four
        // rows.
        assertEquals("1D 26 01 48 04 00 " + rows(4, 0, "FF") + " 1C 72 90", printed());
        pos.printNormal(2, ESC + "1B");
        assertEquals(prologue + " 1D 27 01 00 0A 00 1C 72 91", printed());
        assertRefused(ErrorCode.Illegal, () -> pos.setBitmap(0, 2, bitmap, -11, -1));

        pos.setLogo(1, "TOP");
        pos.setLogo(2, ESC + "cAEND");
        // Logos send nothing until a print job uses them.
        assertEquals("", printed());
        // tL and bL expand the logos in place, each after its own header; "cA" in a logo becomes
        // "1B 61 01".
        pos.printNormal(2, ESC + "tLX" + ESC + "bL");
        assertEquals(prologue + " " + HEADER_62H + " 54 4F 50 00 58 " + HEADER_62H + " 1B 61 01 45 4E 44 00 00 1C 72 92",
                printed());
        assertRefused(ErrorCode.Illegal, () -> pos.setLogo(3, "X"));
        // A logo may not itself hold a logo sequence.
        assertRefused(ErrorCode.Illegal, () -> pos.setLogo(1, ESC + "tL"));
    }
}
