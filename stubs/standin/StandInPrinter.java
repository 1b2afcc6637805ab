/*
 * Stand-in for the receipt printer, a device that is not rebuilt here. It keeps every byte the
 * library writes, answers each FS r n (1C 72 n) with a 4-byte status record whose byte 3 is n, and
 * sends a record by itself when its state changes, as the auto status that GS a 7 turns on would.
 * Bytes 0-2 carry its state in the layout DefaultDeviceProfile's StatusParser reads. The nested
 * Robolectric shadows join it to the host: a Bluetooth RFCOMM socket and a USB bulk connection.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class StandInPrinter {
    private static final Map<String, StandInPrinter> ATTACHED = new ConcurrentHashMap<>();

    private final String name;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    // How much of FS r has been seen at the end of what was received: 0, 1 (FS) or 2 (FS r).
    private int matched;
    private boolean coverOpen;
    private boolean paperEmpty;
    private boolean paperNearEnd;
    private boolean cutterError;
    // Bluetooth: records go straight into the socket; USB: they wait for the next IN transfer.
    private BluetoothSocket socket;
    private final ArrayDeque<Byte> pending = new ArrayDeque<>();
    private UsbDevice usbDevice;

    private StandInPrinter(String name) {
        this.name = name;
    }

    /** A printer reachable by Bluetooth at the given address. */
    public static StandInPrinter attachBluetooth(String address) {
        StandInPrinter printer = new StandInPrinter(address);
        ATTACHED.put(address, printer);
        return printer;
    }

    /** A printer plugged into the USB host under the given device name, with permission granted. */
    public static StandInPrinter attachUsb(String deviceName) {
        StandInPrinter printer = new StandInPrinter(deviceName);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        printer.usbDevice = new UsbDevice.Builder(deviceName, 0x0525, 0xA4A7, 0, 0, 0, "stand-in", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "0", false, false, false, false, false).build(
                new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0";
                    }
                });
        shadowOf(usbManager()).addOrUpdateUsbDevice(printer.usbDevice, true);
        ATTACHED.put(deviceName, printer);
        return printer;
    }

    /** Forgets every printer, as at the start of a test. */
    static void detachAll() {
        ATTACHED.clear();
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** Everything the library has written so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public void setCoverOpen(boolean open) {
        synchronized (this) {
            coverOpen = open;
        }
        sendStatus();
    }

    public void setPaperEmpty(boolean empty) {
        synchronized (this) {
            paperEmpty = empty;
        }
        sendStatus();
    }

    public void setPaperNearEnd(boolean nearEnd) {
        synchronized (this) {
            paperNearEnd = nearEnd;
        }
        sendStatus();
    }

    public void setCutterError(boolean error) {
        synchronized (this) {
            cutterError = error;
        }
        sendStatus();
    }

    /** The link is lost: the Bluetooth peer goes away, or the USB cable is pulled. */
    public void unplug() throws IOException {
        ATTACHED.remove(name);
        if (usbDevice != null) {
            shadowOf(usbManager()).removeUsbDevice(usbDevice);
        }
        if (socket != null) {
            socket.getInputStream().close();
            ((SocketShadow) Shadow.extract(socket)).getInputStreamFeeder().close();
        }
    }

    // Keeps the bytes and answers every complete FS r n found in them.
    private void receive(byte[] data, int offset, int length) {
        byte[] replies;
        synchronized (this) {
            received.write(data, offset, length);
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            for (int i = offset; i < offset + length; i++) {
                if (matched == 2) {
                    answer.write(statusRecord(data[i]), 0, 4);
                    matched = 0;
                } else if (data[i] == 0x1C) {
                    matched = 1;
                } else {
                    matched = matched == 1 && data[i] == 0x72 ? 2 : 0;
                }
            }
            replies = answer.toByteArray();
        }
        if (replies.length > 0) {
            toHost(replies);
        }
    }

    private synchronized byte[] statusRecord(byte sequence) {
        byte byte1 = (byte) ((paperNearEnd ? 0x01 : 0) | (coverOpen ? 0x04 : 0));
        byte byte2 = (byte) (paperEmpty ? 0x01 : 0);
        return new byte[]{(byte) (cutterError ? 0x40 : 0), byte1, byte2, sequence};
    }

    // An auto status record carries no sequence byte.
    private void sendStatus() {
        toHost(statusRecord((byte) 0));
    }

    private void toHost(byte[] record) {
        BluetoothSocket link;
        synchronized (this) {
            link = socket;
            if (link == null) {
                for (byte b : record) {
                    pending.add(b);
                }
                notifyAll();
                return;
            }
        }
        try {
            OutputStream feeder = ((SocketShadow) Shadow.extract(link)).getInputStreamFeeder();
            feeder.write(record);
            feeder.flush();
        } catch (IOException ignored) {
            // The library no longer reads this socket.
        }
    }

    private synchronized int takeForHost(byte[] buffer, int offset, int length, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (pending.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return -1;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        int count = 0;
        while (count < length && !pending.isEmpty()) {
            buffer[offset + count++] = pending.poll();
        }
        return count;
    }

    // Reads what the library writes into the socket until the socket is closed. A pipe wakes its
    // reader only when flushed, which a socket's writer never does, so the pump polls.
    private void pump(BluetoothSocket link) {
        Thread thread = new Thread(() -> {
            SocketShadow shadow = Shadow.extract(link);
            InputStream sink = shadow.getOutputStreamSink();
            byte[] buffer = new byte[1024];
            try {
                while (!shadow.closed) {
                    int count = sink.available() > 0 ? sink.read(buffer, 0, Math.min(sink.available(), buffer.length)) : 0;
                    if (count > 0) {
                        receive(buffer, 0, count);
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (IOException | InterruptedException ended) {
                // The socket is closed.
            }
        }, "stand-in printer " + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Bluetooth device shadow: an RFCOMM socket reaches the stand-in printer at that address. */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            StandInPrinter printer = ATTACHED.get(realDevice.getAddress());
            // With no printer at the address, this throws here. Android's
            // createInsecureRfcommSocketToServiceRecord instead returns an unconnected socket, and
            // the failure comes from connect().
            if (printer == null) {
                throw new IOException("no printer at " + realDevice.getAddress());
            }
            // A socket of its own for each link; createRfcommSocketToServiceRecord shares one.
            BluetoothSocket link = Shadow.newInstanceOf(BluetoothSocket.class);
            synchronized (printer) {
                printer.socket = link;
            }
            printer.pump(link);
            return link;
        }
    }

    /** Bluetooth socket shadow: closing it ends both directions, as a real socket does. */
    @Implements(BluetoothSocket.class)
    public static class SocketShadow extends ShadowBluetoothSocket {
        volatile boolean closed;

        @Implementation
        @Override
        protected void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            getInputStreamFeeder().close();
            getOutputStream().close();
            super.close();
        }
    }

    /** USB connection shadow: bulk OUT reaches the stand-in printer, bulk IN takes its records. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbConnectionShadow extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection realConnection;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
            StandInPrinter printer = ATTACHED.get(device.getDeviceName());
            if (printer == null) {
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // An OUT transfer ignores the timeout and always reports the full length, which
                // Android's bulkTransfer need not do.
                printer.receive(buffer, offset, length);
                return length;
            }
            // A timeout of 0 gives -1 at once when no record is waiting. Android's bulkTransfer
            // treats 0 as no limit.
            return printer.takeForHost(buffer, offset, length, timeout);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }
}
