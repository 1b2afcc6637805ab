package example;

import android.bluetooth.BluetoothAdapter;

import com.belnonex.fcl.ftp2166000r0.ftppos.ConnectionType;
import com.belnonex.fcl.ftp2166000r0.ftppos.PosPrinter;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterModel;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrintingQuality;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrintingResolution;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrintingWidth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import standin.StandInPrinter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Prints a short receipt on the stand-in printer, then shows what the printer received: text as
 * text, commands as hex in brackets. Run it with {@code mvn -q test -Dtest=ReceiptExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInPrinter.DeviceShadow.class, StandInPrinter.SocketShadow.class})
public class ReceiptExample {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String ESC = "\u001b|";

    @Test
    public void printReceipt() throws Exception {
        // The host's part: the user switches Bluetooth on, and the printer is in reach.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The printer must be attached before open and claim, since claiming connects to it.
        StandInPrinter printer = StandInPrinter.attachBluetooth(ADDRESS);

        PrinterConfiguration config = new PrinterConfiguration(PrinterModel.Ftp_62hDsl100, ConnectionType.BluetoothClassic,
                ADDRESS, PrintingWidth.Width576, PrintingResolution.Resolution203, PrintingQuality.createWithEnergy(8, -1));
        PosPrinter pos = new PosPrinter();
        pos.open(config, null);
        pos.claim(1000);
        pos.setDeviceEnabled(true);
        pos.printNormal(2, ESC + "cA" + ESC + "bCCORNER SHOP\n");
        pos.printNormal(2, "Coffee            2.50\nBagel             1.80\nTOTAL             4.30\n");
        pos.printBarCode(2, "4901234567894", 104, 80, 400, -2, -12);
        pos.cutPaper(100);
        pos.release();
        pos.close();

        // Everything sent, including the cut, is in the printer's buffer once close returns.
        System.out.println(readable(printer.received()));
    }

    // Runs of three or more printable characters and line feeds are text; the rest is hex.
    private static String readable(byte[] data) {
        StringBuilder out = new StringBuilder();
        boolean inHex = false;
        int i = 0;
        while (i < data.length) {
            int end = i;
            // Java bytes are signed, so bytes from 0x80 up are negative and fall outside the
            // printable range.
            while (end < data.length && (data[end] == 0x0A || data[end] >= 0x20 && data[end] < 0x7F)) {
                end++;
            }
            // Example: 1D 56 00 41 42 43 0A reads as "[1D 56 00]ABC\n". The single V (56) stays
            // hex because its run is shorter than three.
            if (end - i >= 3) {
                out.append(inHex ? "]" : "").append(new String(data, i, end - i, StandardCharsets.US_ASCII));
                inHex = false;
                i = end;
            } else {
                // Masking with 0xFF gives 0..255, so a byte such as 0x90 prints as 90.
                out.append(inHex ? " " : "[").append(String.format("%02X", data[i] & 0xFF));
                inHex = true;
                i++;
            }
        }
        // Closes a bracket still open when the data ends in command bytes.
        return out.append(inHex ? "]" : "").toString();
    }
}
