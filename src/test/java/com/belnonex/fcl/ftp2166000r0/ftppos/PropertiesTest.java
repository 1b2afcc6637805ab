/*
 * Checks PosPrinter properties after open and before a claim: their defaults, the values accepted
 * and refused, and values that read back differently from what was written. A second test shows
 * that settings made while enabled change the bytes of the next printNormal job.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PropertiesTest extends PosTestBase {
    @Test
    public void eachPropertyReadsAndWritesBeforeAClaim() throws Exception {
        pos = new PosPrinter();
        // Before open, even reading a property is refused with Closed.
        assertRefused(ErrorCode.Closed, () -> pos.getCharacterSet());
        pos.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null);

        assertFalse(pos.getFreezeEvents());
        pos.setFreezeEvents(true);
        assertTrue(pos.getFreezeEvents());
        // 998 is the default character set. 437 is accepted and 1252 refused.
        assertEquals(998, pos.getCharacterSet());
        pos.setCharacterSet(437);
        assertEquals(437, pos.getCharacterSet());
        assertRefused(ErrorCode.Illegal, () -> pos.setCharacterSet(1252));
        // Map mode reads 1, and 1 is the only value shown to be accepted.
        assertEquals(1, pos.getMapMode());
        pos.setMapMode(1);
        assertRefused(ErrorCode.Illegal, () -> pos.setMapMode(2));
        assertEquals(0, pos.getPowerNotify());
        pos.setPowerNotify(1);
        assertEquals(1, pos.getPowerNotify());
        assertRefused(ErrorCode.Illegal, () -> pos.setPowerNotify(2));
        // Rotate special starts at 1, accepts 259 and 257, and refuses 2. The last value written
        // is the one read back.
        assertEquals(1, pos.getRotateSpecial());
        pos.setRotateSpecial(259);
        pos.setRotateSpecial(257);
        assertEquals(257, pos.getRotateSpecial());
        assertRefused(ErrorCode.Illegal, () -> pos.setRotateSpecial(2));
        assertFalse(pos.getRecLetterQuality());
        pos.setRecLetterQuality(true);
        assertTrue(pos.getRecLetterQuality());

        // A 576-dot line holds 48 12x24 cells or 72 8x16 cells; other counts fall back to a cell.
        assertEquals(48, pos.getRecLineChars());
        pos.setRecLineChars(72);
        assertEquals(72, pos.getRecLineChars());
        pos.setRecLineChars(50);
        // 50 is more than 48, so it reads back as 72. 20 fits within 48, so it reads back as 48. 0
        // and 73 are refused.
        assertEquals(72, pos.getRecLineChars());
        pos.setRecLineChars(20);
        assertEquals(48, pos.getRecLineChars());
        assertRefused(ErrorCode.Illegal, () -> pos.setRecLineChars(0));
        assertRefused(ErrorCode.Illegal, () -> pos.setRecLineChars(73));

        assertEquals(24, pos.getRecLineHeight());
        // Line height stays at 24 and cannot be set to 30.
        assertRefused(ErrorCode.Illegal, () -> pos.setRecLineHeight(30));
        assertEquals(34, pos.getRecLineSpacing());
        pos.setRecLineSpacing(40);
        assertEquals(40, pos.getRecLineSpacing());
        pos.setRecLineSpacing(16);
        // 16 is accepted but reads back as 24, the line height. 15 and 256 are refused.
        assertEquals(24, pos.getRecLineSpacing());
        assertRefused(ErrorCode.Illegal, () -> pos.setRecLineSpacing(15));
        assertRefused(ErrorCode.Illegal, () -> pos.setRecLineSpacing(256));

        assertEquals(576, pos.getRecLineWidth());
        // 9.5 x 8 = 76 dots of paper at 24-dot lines.
        assertEquals(5, pos.getRecLinesToPaperCut());
        // The sideways length 1702 over 12-dot cells, and 576 dots over 24-dot lines.
        assertEquals(141, pos.getRecSidewaysMaxChars());
        assertEquals(24, pos.getRecSidewaysMaxLines());
    }

    @Test
    public void propertiesReachTheNextPrintJob() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        // Power notify is refused while the device is enabled, though it was accepted before a
        // claim in the test above.
        assertRefused(ErrorCode.Illegal, () -> pos.setPowerNotify(1));
        pos.setCharacterSet(932);
        pos.setRecLetterQuality(true);
        pos.setRecLineChars(72);
        // 40 dots show up as 28 hex in the spacing command of the next job, in place of the
        // default 34, which is 22 hex. Letter quality turns 1B 73 61 into 1B 73 62.
        pos.setRecLineSpacing(40);
        pos.printNormal(2, "A");
        // Code page 932 with its kanji wrapper, the letter-quality speed, 40-dot spacing, 8x16 font.
        assertEquals("1B 7B 00 1B 52 08 1B 52 41 1C 26 1C 43 01 1B 73 62 1B 61 00 1B 1F 1B 33 28 1C 2E 1C 43 00 "
                + "1B 21 00 1C 21 00 1C 26 1C 43 01 41 00 1C 2E 1C 43 00 1C 72 90", printed());
    }
}
