package app.usb.printer;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.device.profile.PrinterSpecification;
import standin.PrinterTestBase;
import standin.StandInPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PrinterClientTest extends PrinterTestBase {
    /**
     * The connect bytes when no extra init bytes are given; extra bytes go between "1D 61 07" and
     * "1C 72 81", as the first test shows.
     */
    private static final String INIT = "1B 40 1D 61 07 1C 72 81 00 1C 72 80";
    private final PrinterSpecification spec = PrinterSpecification.getAll().get(0);

    @Test
    public void connectsSendsAndClosesOverBluetooth() throws Exception {
        StandInPrinter printer = StandInPrinter.attachBluetooth(ADDRESS);
        // Bluetooth gets no context here; the USB test passes the application.
        PrinterClient client = new PrinterClient(spec, ConnectionType2.BluetoothClassic, ADDRESS,
                Collections.singletonList((byte) 0x55), null);
        assertEquals("1B 40 1D 61 07 55 1C 72 81 00 1C 72 80", hex(printer.received()));
        assertEquals(ConnectionState.Connected, client.getState());

        client.send(new byte[]{0x41, 0x42});
        client.sendList(Collections.singletonList((byte) 0x43));
        // Every send, through send or sendList, ends with "1C 72" and a sequence byte that starts
        // at 0x90.
        assertEquals("1B 40 1D 61 07 55 1C 72 81 00 1C 72 80 41 42 1C 72 90 43 1C 72 91", hex(printer.received()));

        // The sequence runs 0x90..0x9e and wraps without issuing 0x90 twice in a row.
        for (int i = 0; i < 15; i++) {
            client.send(new byte[]{0x44});
        }
        // The two sends above took 0x90 and 0x91; these fifteen take 0x92 to 0x9E, then 0x90 and
        // 0x91 again.
        assertTrue(hex(printer.received()).endsWith("44 1C 72 9E 44 1C 72 90 44 1C 72 91"));

        client.close();
        assertEquals(ConnectionState.Closed, client.getState());
    }

    @Test
    public void connectsSendsAndLosesTheLinkOverUsb() throws Exception {
        StandInPrinter printer = StandInPrinter.attachUsb(USB_NAME);
        PrinterClient client = new PrinterClient(spec, ConnectionType2.Usb, USB_NAME, new byte[0],
                RuntimeEnvironment.getApplication());
        client.send(new byte[]{0x41});
        // USB also sends INIT on connect, before the first data.
        assertEquals(INIT + " 41 1C 72 90", hex(printer.received()));

        printer.unplug();
        // The lost link is noticed asynchronously, so the state is polled rather than checked at
        // once.
        await(() -> client.getState() == ConnectionState.Disconnected);
        client.close();
    }

    @Test
    public void statusFollowsThePrinterAndAnErrorStopsSending() throws Exception {
        StandInPrinter printer = StandInPrinter.attachBluetooth(ADDRESS);
        PrinterClient client = new PrinterClient(spec, ConnectionType2.BluetoothClassic, ADDRESS, new byte[0], null);
        // Callbacks arrive while the test thread polls, so the list is synchronized.
        List<PrinterStatus> heard = Collections.synchronizedList(new ArrayList<>());
        client.setListener(new PrinterListener() {
            @Override
            public void onStatusChanged(PrinterStatus status) {
                heard.add(status);
            }

            @Override
            public void onDisconnected() {
            }
        });

        printer.setCoverOpen(true);
        await(() -> client.getStatus().getCoverOpen());
        // The status and the callback are awaited separately, since either may land first.
        await(() -> !heard.isEmpty() && heard.get(heard.size() - 1).getCoverOpen());
        try {
            client.send(new byte[]{0x41});
            fail();
        } catch (PrinterException e) {
            assertEquals(PrinterErrorCode.PrinterError, e.getErrorCode());
        }

        // Once the error clears, the next send runs the init sequence again before its data.
        printer.setCoverOpen(false);
        await(() -> !client.getStatus().getCoverOpen());
        client.send(new byte[]{0x42});
        // The refused 0x41 never reached the printer, yet this send ends with 0x91, not 0x90.
        assertEquals(INIT + " " + INIT + " 42 1C 72 91", hex(printer.received()));

        // A change in the cutter error alone is heard too.
        printer.setCutterError(true);
        await(() -> heard.get(heard.size() - 1).getCutterError());
        client.close();
    }

    @Test
    public void theListenerHearsALostLinkOnce() throws Exception {
        StandInPrinter printer = StandInPrinter.attachBluetooth(ADDRESS);
        PrinterClient client = new PrinterClient(spec, ConnectionType2.BluetoothClassic, ADDRESS, new byte[0], null);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        client.setListener(new PrinterListener() {
            @Override
            public void onStatusChanged(PrinterStatus status) {
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        });

        printer.unplug();
        await(() -> !heard.isEmpty());
        // Leaves time for a second callback to arrive before counting.
        Thread.sleep(600);
        assertEquals(1, heard.size());
        try {
            client.send(new byte[]{0x41});
            fail();
        } catch (PrinterException e) {
            assertEquals(PrinterErrorCode.Disconnected, e.getErrorCode());
        }
        client.close();
    }

    @Test
    public void refusesPrintersItCannotReach() throws Exception {
        StandInPrinter.attachBluetooth(ADDRESS);
        // A string that is no address, an address with nothing attached, and a USB name where only
        // a Bluetooth printer is attached.
        assertRefused(PrinterErrorCode.NotFoundDevice, ConnectionType2.BluetoothClassic, "not an address");
        assertRefused(PrinterErrorCode.FailedConnectingPrinter, ConnectionType2.BluetoothClassic, "00:11:22:33:44:66");
        assertRefused(PrinterErrorCode.NotFoundDevice, ConnectionType2.Usb, USB_NAME);
        // The adapter stays disabled for the rest of the test, so this case must come last.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertRefused(PrinterErrorCode.NoPermissionOrNotSupported, ConnectionType2.BluetoothClassic, ADDRESS);
    }

    private void assertRefused(PrinterErrorCode expected, ConnectionType2 type, String name) {
        try {
            new PrinterClient(spec, type, name, new byte[0], RuntimeEnvironment.getApplication());
            fail();
        } catch (PrinterException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }

    @Test
    public void switchesToAnotherPrinterAndClosesTheFirst() throws Exception {
        StandInPrinter first = StandInPrinter.attachBluetooth(ADDRESS);
        StandInPrinter second = StandInPrinter.attachBluetooth("00:11:22:33:44:66");
        PrinterClient old = new PrinterClient(spec, ConnectionType2.BluetoothClassic, ADDRESS, new byte[0], null);
        // This constructor takes the previous client instead of a spec, and closes that client.
        PrinterClient client = new PrinterClient(ConnectionType2.BluetoothClassic, "00:11:22:33:44:66", new byte[0], null, old);
        assertEquals(ConnectionState.Closed, old.getState());

        client.send(new byte[]{0x41});
        // The first printer got its INIT and nothing after the switch.
        assertEquals(INIT, hex(first.received()));
        assertEquals(INIT + " 41 1C 72 90", hex(second.received()));
        client.close();
    }
}
