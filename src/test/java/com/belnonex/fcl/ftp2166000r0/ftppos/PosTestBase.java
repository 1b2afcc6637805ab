package com.belnonex.fcl.ftp2166000r0.ftppos;

import org.junit.After;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import java.util.Arrays;

import standin.PrinterTestBase;
import standin.StandInPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A PosPrinter on a stand-in printer over Bluetooth, and what the printer received.
 */
public abstract class PosTestBase extends PrinterTestBase {
    /**
     * Prefix of the escape sequences that printNormal translates.
     */
    protected static final String ESC = "\u001b|";
    /** The header of a 62gDsl000 at 576 dots: code page, kanji mode, speed, alignment, spacing. */
    protected static final String HEADER = "1B 52 00 1B 52 42 1C 26 1C 43 01 1B 73 61 1B 61 00 1B 1F 1B 33 22 1C 2E 1C 43 00";
    /** The header of a 62hDsl100, whose speed command differs. */
    protected static final String HEADER_62H = "1B 52 00 1B 52 42 1C 26 1C 43 01 1C 73 78 00 1B 61 00 1B 1F 1B 33 22 1C 2E 1C 43 00";
    /** The text prologue: upright, the header, the 12x24 font. */
    protected static final String PROLOGUE = "1B 7B 00 " + HEADER + " 1B 21 01 1C 21 01";
    protected StandInPrinter printer;
    protected PosPrinter pos;
    /**
     * How many received bytes printed() has already returned.
     */
    private int mark;

    protected static PrinterConfiguration config(PrinterModel model, ConnectionType type, String name)
            throws PosException {
        return new PrinterConfiguration(model, type, name, PrintingWidth.Width576, PrintingResolution.Resolution203,
                PrintingQuality.createWithEnergy(1, -1));
    }

    /** Opens, claims and enables a PosPrinter for the model, printing to a fresh stand-in. */
    protected PosPrinter enabled(PrinterModel model) throws PosException {
        printer = StandInPrinter.attachBluetooth(ADDRESS);
        // The new printer has received nothing yet.
        mark = 0;
        pos = new PosPrinter();
        pos.open(config(model, ConnectionType.BluetoothClassic, ADDRESS), null);
        pos.claim(1000);
        pos.setDeviceEnabled(true);
        // Skips the connect bytes so each test sees only its own jobs.
        printed();
        return pos;
    }

    /** The bytes the printer received since the last call, in hex. */
    protected String printed() {
        byte[] all = printer.received();
        byte[] since = Arrays.copyOfRange(all, mark, all.length);
        mark = all.length;
        return hex(since);
    }

    protected static void assertRefused(ErrorCode expected, Call call) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (PosException e) {
            // PosException carries the code as an int.
            assertEquals(expected.toInt(), e.getErrorCode());
        }
    }

    protected interface Call {
        void run() throws Exception;
    }

    @After
    public void closePrinter() {
        // A test may have closed pos itself; that exception is ignored.
        try {
            if (pos != null) {
                pos.close();
            }
        } catch (PosException closedAlready) {
            // The test closed it.
        }
    }
}
