package com.belnonex.fcl.ftp2166000r0.ftppos;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PrintNormalTest extends PosTestBase {
    @Test
    public void printsALineAfterTheInitSequence() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        // ESC @, GS a 7, the quality command GS E 00, then the init and end markers.
        assertEquals("1B 40 1D 61 07 1D 45 00 1C 72 81 00 1C 72 80", hex(printer.received()));

        pos.printNormal(2, "ABC\n");
        assertEquals(PROLOGUE + " 41 42 43 0A 00 1C 72 90", printed());
    }
}
