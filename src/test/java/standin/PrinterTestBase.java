package standin;

import android.bluetooth.BluetoothAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test on the Robolectric host with the stand-in printer's shadows, the Bluetooth adapter
 * switched on as a phone's user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInPrinter.DeviceShadow.class, StandInPrinter.SocketShadow.class,
        StandInPrinter.UsbConnectionShadow.class})
public abstract class PrinterTestBase {
    protected static final String ADDRESS = "00:11:22:33:44:55";
    protected static final String USB_NAME = "/dev/bus/usb/001/002";

    @Before
    public void enableBluetooth() {
        // The attached-printer map is static, so a printer from an earlier test would otherwise
        // still answer in this one.
        StandInPrinter.detachAll();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Waits up to 5 s for what the printer's status records change. */
    protected static void await(Condition condition) throws Exception {
        // The limit is 5000 ms, polled every 10 ms, so a condition that never holds fails after
        // about five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            // Spaces go only between bytes. For example, {0x1B, 0x40} gives "1B 40".
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
