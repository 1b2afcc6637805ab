/*
 * Walks a PosPrinter through its lifecycle over Bluetooth and USB: state 1 when idle, then open,
 * claim, enable (state 2), release and close. The init sequence goes out on claim, not on open.
 * Two PosPrinter objects on one address share a claim: the second waits up to its timeout for the
 * first to release. The last test pins the error code for each call made in the wrong state.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCodeExtended;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SessionTest extends PosTestBase {
    @Test
    public void opensClaimsEnablesReleasesAndClosesOverBluetooth() throws Exception {
        printer = StandInPrinter.attachBluetooth(ADDRESS);
        pos = new PosPrinter();
        // A new PosPrinter reports state 1, and it reads 1 again after release and after close.
        assertEquals(1, pos.getState());
        assertEquals("FTP2166000R0 FTP-POS (C) 2020 Example Devices Inc.", pos.getDescription());
        assertEquals(1014003, pos.getVersion());

        pos.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null);
        assertFalse(pos.getClaimed());
        // open alone sends nothing; the init sequence goes out on claim.
        assertEquals(0, printer.received().length);

        pos.claim(1000);
        assertTrue(pos.getClaimed());
        assertEquals("1B 40 1D 61 07 1D 45 00 1C 72 81 00 1C 72 80", hex(printer.received()));
        // Claiming again while already claimed is accepted.
        pos.claim(1000);
        assertFalse(pos.getDeviceEnabled());
        pos.setDeviceEnabled(true);
        assertTrue(pos.getDeviceEnabled());
        // State 2 follows enabling; the test waits for it rather than reading it at once.
        await(() -> pos.getState() == 2);

        pos.release();
        assertFalse(pos.getClaimed());
        assertEquals(1, pos.getState());
        pos.close();
        assertEquals(1, pos.getState());
        // After close, property reads are refused with Closed.
        assertRefused(ErrorCode.Closed, () -> pos.getClaimed());
    }

    @Test
    public void opensClaimsAndPrintsOverUsb() throws Exception {
        printer = StandInPrinter.attachUsb(USB_NAME);
        pos = new PosPrinter();
        try {
            // A USB open with no context is refused with Extended and NeedContext. The second open
            // passes the application context.
            pos.open(config(PrinterModel.Ftp_639Usl200, ConnectionType.Usb, USB_NAME), null);
            fail();
        } catch (PosException e) {
            assertEquals(ErrorCode.Extended.toInt(), e.getErrorCode());
            assertEquals(ErrorCodeExtended.NeedContext.toInt(), e.getErrorCodeExtended());
        }

        pos.open(config(PrinterModel.Ftp_639Usl200, ConnectionType.Usb, USB_NAME), RuntimeEnvironment.getApplication());
        pos.claim(1000);
        pos.setDeviceEnabled(true);
        // The 639Usl200 footer GS u GS follows the prefix.
        assertEquals("1B 40 1D 61 07 1D 75 1D 1D 45 00 1C 72 81 00 1C 72 80", hex(printer.received()));
        pos.printNormal(2, "A");
        // Only the end of the output is checked: the letter, the job's 00 and the closing
        // sequence.
        assertTrue(hex(printer.received()).endsWith(" 41 00 1C 72 90"));
        pos.close();
    }

    @Test
    public void aSecondPrinterOnTheSameDeviceWaitsForTheFirst() throws Exception {
        enabled(PrinterModel.Ftp_62gDsl000);
        PosPrinter second = new PosPrinter();
        second.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null);
        // Timeouts of 0 and -2 are refused with Illegal. 250 waits, then fails with Timeout while
        // the first printer holds the claim.
        assertRefused(ErrorCode.Illegal, () -> second.claim(0));
        long start = System.currentTimeMillis();
        assertRefused(ErrorCode.Timeout, () -> second.claim(250));
        // The elapsed time shows the claim waited its full 250 ms before giving up.
        assertTrue(System.currentTimeMillis() - start >= 250);
        assertRefused(ErrorCode.Illegal, () -> second.claim(-2));

        pos.release();
        // Once the first printer releases, the second's claim succeeds within its 250 ms.
        second.claim(250);
        assertTrue(second.getClaimed());
        second.close();
    }

    @Test
    public void refusesCallsOutOfTurn() throws Exception {
        pos = new PosPrinter();
        // Before open, every call is refused with Closed, close included. open with a null
        // configuration is Illegal.
        assertRefused(ErrorCode.Closed, () -> pos.claim(0));
        assertRefused(ErrorCode.Closed, () -> pos.printNormal(2, "A"));
        assertRefused(ErrorCode.Closed, () -> pos.close());
        assertRefused(ErrorCode.Illegal, () -> pos.open(null, null));

        pos.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null);
        // A second open on an open PosPrinter is Illegal.
        assertRefused(ErrorCode.Illegal, () -> pos.open(config(PrinterModel.Ftp_62gDsl000, ConnectionType.BluetoothClassic, ADDRESS), null));
        // Without a claim, enabling, status reads and printing give NotClaimed, while release
        // gives Illegal.
        assertRefused(ErrorCode.NotClaimed, () -> pos.setDeviceEnabled(true));
        assertRefused(ErrorCode.NotClaimed, () -> pos.getCoverOpen());
        assertRefused(ErrorCode.NotClaimed, () -> pos.printNormal(2, "A"));
        assertRefused(ErrorCode.Illegal, () -> pos.release());
        assertFalse(pos.getDeviceEnabled());
        // Nothing answers at the address: the claim fails and leaves the device free.
        assertRefused(ErrorCode.NoHardware, () -> pos.claim(1000));
        assertFalse(pos.getClaimed());

        printer = StandInPrinter.attachBluetooth(ADDRESS);
        pos.claim(1000);
        // Claimed but not enabled, status reads and printing give Disabled.
        assertRefused(ErrorCode.Disabled, () -> pos.getCoverOpen());
        assertRefused(ErrorCode.Disabled, () -> pos.getRecEmpty());
        assertRefused(ErrorCode.Disabled, () -> pos.getRecNearEnd());
        assertRefused(ErrorCode.Disabled, () -> pos.printNormal(2, "A"));
        pos.setDeviceEnabled(true);
        // Once enabled, station 1 and null text are Illegal.
        assertRefused(ErrorCode.Illegal, () -> pos.printNormal(1, "A"));
        assertRefused(ErrorCode.Illegal, () -> pos.printNormal(2, null));
    }
}
