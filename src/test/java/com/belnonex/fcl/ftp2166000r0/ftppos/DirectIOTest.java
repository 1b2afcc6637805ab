/*
 * Exercises directIO. Command 4 reads back the value that command 5 writes, and command 9 reads
 * back the value that command 8 writes. Command 10 sends a byte array followed only by the closing
 * sequence. The refusals come in a fixed order: NotClaimed before a claim, Disabled before
 * enabling, then Illegal or Failure for bad arguments. clearOutput drops what an open transaction
 * has collected.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DirectIOTest extends PosTestBase {
    @Test
    public void getsAndSetsTheQrEncodingAndBinaryConversion() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        // -1 marks the slot, so the 0 asserted next shows that command 4 overwrote data[0].
        int[] data = {-1};
        pos.directIO(4, data, null);
        assertEquals(0, data[0]);
        pos.directIO(5, new int[]{1}, null);
        pos.directIO(4, data, null);
        assertEquals(1, data[0]);

        pos.directIO(9, data, null);
        assertEquals(0, data[0]);
        pos.directIO(8, new int[]{2}, null);
        pos.directIO(9, data, null);
        assertEquals(2, data[0]);
        // Reading and writing these values sends no bytes to the printer.
        assertEquals("", printed());
    }

    @Test
    public void sendsBinaryDataAsGiven() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        pos.directIO(10, null, new byte[]{0x1B, 0x40, 0x0A});
        // The given bytes go out first with no prologue, followed only by the closing sequence.
        assertEquals("1B 40 0A 1C 72 90", printed());
    }

    @Test
    public void refusesWhatTheCodeRefuses() throws Exception {
        // The PosPrinter is built by hand rather than through enabled(), so that each of open,
        // claim and enable can be checked for its own refusal.
        printer = standin.StandInPrinter.attachBluetooth(ADDRESS);
        pos = new PosPrinter();
        pos.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null);
        assertRefused(ErrorCode.NotClaimed, () -> pos.directIO(4, new int[1], null));
        pos.claim(1000);
        assertRefused(ErrorCode.Disabled, () -> pos.directIO(10, null, new byte[]{1}));
        pos.setDeviceEnabled(true);
        // Command 6 is refused. A read through command 4 or 9 needs a non-null, non-empty int
        // array, and command 5 refuses the value 3.
        assertRefused(ErrorCode.Illegal, () -> pos.directIO(6, new int[1], null));
        assertRefused(ErrorCode.Illegal, () -> pos.directIO(4, null, null));
        assertRefused(ErrorCode.Illegal, () -> pos.directIO(9, new int[0], null));
        assertRefused(ErrorCode.Illegal, () -> pos.directIO(5, new int[]{3}, null));
        // Writing 3 through command 8 fails with Failure, not with the Illegal that command 5
        // gives for the same value.
        assertRefused(ErrorCode.Failure, () -> pos.directIO(8, new int[]{3}, null));
        // Command 10 needs a non-empty byte array: a String, null or an empty array is Illegal.
        assertRefused(ErrorCode.Illegal, () -> pos.directIO(10, null, "text"));
        assertRefused(ErrorCode.Illegal, () -> pos.directIO(10, null, null));
        assertRefused(ErrorCode.Illegal, () -> pos.directIO(10, null, new byte[0]));
    }

    @Test
    public void clearOutputDropsCollectedOutput() throws Exception {
        printer = standin.StandInPrinter.attachBluetooth(ADDRESS);
        pos = new PosPrinter();
        pos.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null);
        assertRefused(ErrorCode.NotClaimed, () -> pos.clearOutput());
        pos.claim(1000);
        assertRefused(ErrorCode.Disabled, () -> pos.clearOutput());
        pos.setDeviceEnabled(true);
        // Drains the bytes written by claim and enable, so the final check sees only what follows.
        printed();

        pos.transactionPrint(2, 11);
        pos.printNormal(2, "A");
        // The collected line is dropped while the transaction is still open, so ending it with 12
        // sends nothing at all.
        pos.clearOutput();
        pos.transactionPrint(2, 12);
        assertEquals("", printed());
    }
}
