/*
 * Checks how printNormal turns text and escape sequences into bytes on a 62gDsl000. Each job
 * starts with PROLOGUE and ends with a 00 byte and the closing sequence. Recognised sequences
 * become printer commands in the order given, and sequences the model lacks or whose values it
 * refuses add no bytes.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PrintNormalTest extends PosTestBase {
    @Test
    public void printsALineAfterTheInitSequence() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        // ESC @, GS a 7, the quality command GS E 00, then the init and end markers.
        assertEquals("1B 40 1D 61 07 1D 45 00 1C 72 81 00 1C 72 80", hex(printer.received()));

        pos.printNormal(2, "AB\nCD\n");
        // Line feeds go through as 0A. The job's own 00 comes after the text and before the
        // closing sequence.
        assertEquals(PROLOGUE + " 41 42 0A 43 44 0A 00 1C 72 90", printed());
        // The bar, tilde and euro sign of code page 998.
        pos.printNormal(2, "a|b~c\u20ac");
        // Only the bar needs 1B 52 switched to 08 and back to 00. The tilde goes out as 7E under
        // the default setting.
        assertEquals(PROLOGUE + " 61 1B 52 08 7C 1B 52 00 62 7E 63 00 1C 72 91", printed());
    }

    @Test
    public void translatesStyleAndSizeSequences() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        pos.printNormal(2, ESC + "bC" + ESC + "uC" + ESC + "2uC" + ESC + "rvC" + ESC + "cA" + ESC + "rAX");
        // Each of the six sequences adds its command before the X. The 2u form repeats the
        // underline pair with 02 in place of 01.
        assertEquals(PROLOGUE + " 1B 45 01 1B 2D 01 1C 2D 01 1B 2D 02 1C 2D 02 1B 1E 1B 61 01 1B 61 02 58 00 1C 72 90",
                printed());
        // N sends a group of commands ending in 1D 21 00 before the X.
        pos.printNormal(2, ESC + "1C" + ESC + "2C" + ESC + "3C" + ESC + "4C" + ESC + "2hC" + ESC + "3vC" + ESC + "NX");
        // 3vC keeps the double width that 2hC set.
        assertEquals(PROLOGUE + " 1D 21 00 1D 21 10 1D 21 01 1D 21 11 1D 21 10 1D 21 12 "
                + "1B 45 00 1B 2D 00 1C 2D 00 1B 1F 1D 21 00 58 00 1C 72 91", printed());
    }

    @Test
    public void translatesFeedCutAndPassThroughSequences() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        // The counts 3, 20 and 2 appear as the bytes 03, 14 and 02. P with no number and P with 50
        // give the same two cuts seen in CutAndMarkFeedTest, and fP sends 1B 64 10 before its cut.
        pos.printNormal(2, ESC + "3lF" + ESC + "20uF" + ESC + "2rF" + ESC + "P" + ESC + "50P" + ESC + "fP" + ESC + "3EABCD");
        assertEquals(PROLOGUE + " 1B 64 03 1B 4A 14 1B 65 02 1B 64 00 1D 56 00 1B 64 00 1D 56 01 "
                + "1B 64 10 1D 56 00 00 00 00 41 42 43 44 00 1C 72 90", printed());
    }

    @Test
    public void sequencesTheModelLacksOrRefusesSendNothing() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        // None of these six sequences adds a byte: only the X and the closing bytes follow the
        // prologue.
        pos.printNormal(2, ESC + "iC" + ESC + "50sC" + ESC + "3uC" + ESC + "9hC" + ESC + "0P" + ESC + "0BX");
        assertEquals(PROLOGUE + " 58 00 1C 72 90", printed());
    }
}
