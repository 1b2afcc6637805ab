package com.belnonex.fcl.ftp2166000r0.ftppos;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Barcodes on the 62hDsl100, whose features allow every symbology.
 */
public class BarcodeTest extends PosTestBase {
    /**
     * What precedes a symbol at alignment -2; "1B 61 01" is the centring.
     */
    private static final String CENTRED = " 1B 64 00 1B 7B 00 1B 61 01 ";
    /**
     * The marker byte after "1C 72" changes with each job, so it is left out.
     */
    private static final String TAIL = " 0A 1B 61 00 1C 72 ";

    @Before
    public void enable() throws Exception {
        enabled(PrinterModel.Ftp_62hDsl100);
    }

    /** Prints a centred symbol 100 dots high in 400 dots and returns its command. */
    private String symbol(int symbology, String data) throws Exception {
        // Text position -11 gives "1D 48 00"; the -12 in the last test gives "1D 48 01".
        pos.printBarCode(2, data, symbology, 100, 400, -2, -11);
        String out = printed();
        assertTrue(out, out.startsWith(HEADER_62H + CENTRED));
        // Cut at the last TAIL, since the marker after it differs between jobs.
        return out.substring(HEADER_62H.length() + CENTRED.length(), out.lastIndexOf(TAIL));
    }

    private static String oneD(int module, String type, String data) {
        // The module goes in as one hex digit, so it must be 1 to 9; "1D 68 64" is the 100-dot
        // height.
        return "1D 48 00 1D 65 01 03 1D 77 0" + module + " 1D 66 00 1D 68 64 1D 6B " + type + " " + data;
    }

    @Test
    public void printsTheLinearSymbologies() throws Exception {
        // The first data byte is the length, here 0B for 11 digits.
        assertEquals(oneD(4, "41", "0B 30 31 32 33 34 35 36 37 38 39 30"), symbol(101, "01234567890"));
        assertEquals(oneD(7, "42", "0B 30 31 32 33 34 35 30 30 30 30 36"), symbol(102, "01234500006"));
        assertEquals(oneD(5, "44", "07 31 32 33 34 35 36 37"), symbol(103, "1234567"));
        assertEquals(oneD(4, "43", "0C 31 32 33 34 35 36 37 38 39 30 31 32"), symbol(104, "123456789012"));
        assertEquals(oneD(7, "46", "04 31 32 33 34"), symbol(106, "1234"));
        assertEquals(oneD(5, "47", "06 41 31 32 33 34 42"), symbol(107, "A1234B"));
        // '.' is a wide character, so eight of them leave room for module 2 only.
        assertEquals(oneD(2, "47", "0A 41 2E 2E 2E 2E 2E 2E 2E 2E 42"), symbol(107, "A........B"));
        assertEquals(oneD(2, "45", "07 41 42 43 2D 31 32 33"), symbol(108, "ABC-123"));
        assertEquals(oneD(3, "49", "08 7B 42 41 42 43 31 32 33"), symbol(110, "{BABC123"));
    }

    @Test
    public void printsTheGs1DataBarKinds() throws Exception {
        String gtin = "0D 00 30 31 32 33 34 35 36 37 38 39 30 31 32";
        // "0D 00" here and "12 00" below are lengths, low byte first: 13 digits and 18 characters.
        assertEquals("1D 6B 84 10 04 01 00 00 1D 6B 84 00 00 " + gtin, symbol(131, "0123456789012"));
        assertEquals("1D 6B 84 10 04 01 00 00 1D 6B 84 00 01 " + gtin, symbol(506, "0123456789012"));
        assertEquals("1D 6B 84 10 08 01 00 00 1D 6B 84 00 02 " + gtin, symbol(507, "0123456789012"));
        assertEquals("1D 6B 84 10 08 01 00 00 1D 6B 84 00 03 " + gtin, symbol(133, "0123456789012"));
        assertEquals("1D 6B 84 10 05 01 00 00 1D 6B 84 00 04 " + gtin, symbol(509, "0123456789012"));
        String expanded = "12 00 28 30 31 29 39 38 38 39 38 37 36 35 34 33 32 31 30 36";
        // One row of 22 segments fits twice across 400 dots; two segments a row fit seven times.
        assertEquals("1D 6B 84 10 02 01 16 00 1D 6B 84 00 05 " + expanded, symbol(132, "(01)98898765432106"));
        assertEquals("1D 6B 84 10 07 01 02 00 1D 6B 84 00 05 " + expanded, symbol(134, "(01)98898765432106"));
    }

    @Test
    public void printsTheTwoDimensionalSymbologies() throws Exception {
        // Level 5, 4 columns, module 2: 137 modules fit twice in 400 dots.
        assertEquals("1D 6B 82 05 04 02 0B 00 50 44 46 34 31 37 20 64 61 74 61", symbol(201, "PDF417 data"));
        // "1F 00" is the 31-character length, the control separators included.
        assertEquals("1D 6B 81 00 01 01 1F 00 5B 29 3E 1E 30 31 1D 39 36 31 32 33 34 35 36 37 38 39 1D 38 34 30 1D 30 30 "
                + "31 1D 44 41 54 41", symbol(202, "[)>\u001e01\u001d96123456789\u001d840\u001d001\u001dDATA"));
        // 502 and 503 differ only in the byte after 81.
        assertEquals("1D 6B 81 02 01 01 08 00 4D 41 58 49 43 4F 44 45", symbol(502, "MAXICODE"));
        assertEquals("1D 6B 81 04 01 01 08 00 4D 41 58 49 43 4F 44 45", symbol(503, "MAXICODE"));
        assertEquals("1D 6B 80 2B 00 00 0F 11 51 52 20 43 4F 44 45 00", symbol(204, "QR CODE"));
        // In 70 dots of height module 4 (84 dots) no longer fits, so module 3 is chosen.
        pos.printBarCode(2, "QR CODE", 204, 70, 400, -2, -11);
        assertTrue(printed().contains(" 1D 6B 80 2A 00 00 0F "));
    }

    @Test
    public void refusesWhatTheSymbologyOrModelCannotTake() throws Exception {
        // Each refused input differs from an accepted one above: too short or with a letter for
        // 101, a leading 1 for 102 and a leading 2 for 509, three digits for 106, lowercase for
        // 108, no "{B" for 110.
        assertRefused(ErrorCode.Illegal, () -> symbol(101, "0123"));
        assertRefused(ErrorCode.Illegal, () -> symbol(101, "0123456789A"));
        assertRefused(ErrorCode.Illegal, () -> symbol(102, "11234500006"));
        assertRefused(ErrorCode.Illegal, () -> symbol(106, "123"));
        assertRefused(ErrorCode.Illegal, () -> symbol(107, "A12B3C"));
        assertRefused(ErrorCode.Illegal, () -> symbol(108, "abc"));
        assertRefused(ErrorCode.Illegal, () -> symbol(110, "ABC"));
        assertRefused(ErrorCode.Illegal, () -> symbol(509, "2123456789012"));
        assertRefused(ErrorCode.Illegal, () -> symbol(132, "\u00c4"));
        assertRefused(ErrorCode.Illegal, () -> symbol(201, ""));
        assertRefused(ErrorCode.Illegal, () -> symbol(105, "123"));
        // 400 dots were enough for these twelve digits; 20 are not.
        assertRefused(ErrorCode.Illegal, () -> pos.printBarCode(2, "123456789012", 104, 100, 20, -1, -11));
        // Heights 0 and 256 are refused; 50, 70 and 100 print.
        assertRefused(ErrorCode.Illegal, () -> pos.printBarCode(2, "123456789012", 104, 0, 400, -1, -11));
        assertRefused(ErrorCode.Illegal, () -> pos.printBarCode(2, "123456789012", 104, 256, 400, -1, -11));
        // Alignment -4 and text position -14 are out of range.
        assertRefused(ErrorCode.Illegal, () -> pos.printBarCode(2, "123456789012", 104, 100, 400, -4, -11));
        assertRefused(ErrorCode.Illegal, () -> pos.printBarCode(2, "123456789012", 104, 100, 400, -1, -14));
        assertRefused(ErrorCode.Illegal, () -> pos.printBarCode(2, null, 104, 100, 400, -1, -11));
        // Nibble conversion takes two characters a byte.
        pos.directIO(8, new int[]{1}, null);
        // "123" has three characters, one short of two whole bytes.
        assertRefused(ErrorCode.Illegal, () -> symbol(104, "123"));
        // None of the refused calls sent anything.
        assertEquals("", printed());
    }

    @Test
    public void aModelWithoutTheFeatureRefusesMaxiCode() throws Exception {
        // closePrinter only closes the last PosPrinter, so the first one is closed here.
        pos.close();
        enabled(PrinterModel.Ftp_62gDsl000);
        // The 62hDsl100 printed the same symbol.
        assertRefused(ErrorCode.Illegal, () -> pos.printBarCode(2, "MAXICODE", 502, 100, 400, -2, -11));
        // The text below the bars at a position of 10 dots.
        pos.printBarCode(2, "123456789012", 104, 50, 400, 10, -12);
        // "1D 4C 0A 00" sets the 10-dot margin and "1D 4C 00 00" after the line clears it; "1D 68
        // 32" is the 50-dot height.
        assertEquals(HEADER + " 1B 64 00 1B 7B 00 1D 4C 0A 00 1D 48 01 1D 65 01 03 1D 77 04 1D 66 04 1D 68 32 1D 6B 43 0C "
                + "31 32 33 34 35 36 37 38 39 30 31 32 0A 1D 4C 00 00 1C 72 90", printed());
    }
}
