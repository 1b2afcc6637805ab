package app.usb.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.device.profile.PrinterSpecification;

import java.util.ArrayList;

/**
 * USB host link: the device is looked up by name in UsbManager.getDeviceList(), writes go to the
 * bulk OUT endpoint and reads come from the bulk IN endpoint with a short timeout.
 */
final class UsbPrinterConnection extends PrinterConnection {
    /**
     * Milliseconds. Reads are polled, so a read that times out with no data is normal.
     */
    private static final int READ_TIMEOUT = 200;
    private static final int WRITE_TIMEOUT = 5000;
    /**
     * Each bulk OUT transfer carries at most 16 KiB.
     */
    private static final int MAX_CHUNK = 16 * 1024;
    @NonNull
    private final UsbManager manager;
    @NonNull
    private final String deviceName;
    @NonNull
    private final UsbDeviceConnection usbConnection;
    @NonNull
    private final UsbInterface usbInterface;
    @NonNull
    private final UsbEndpoint endpointOut;
    @NonNull
    private final UsbEndpoint endpointIn;

    private static void log(String msg) {
        DebugLog.logTagged(UsbPrinterConnection.class.getSimpleName(), msg);
    }

    /**
     * Opens the device and claims its bulk interface in the constructor; every failure is mapped
     * to a PrinterException after what was already acquired is released.
     */
    UsbPrinterConnection(PrinterSpecification specification, String deviceName, @Nullable Context context) throws PrinterException {
        super(specification);
        // Checked after the superclass is built but before any USB resource is acquired, so
        // nothing needs releasing here.
        if (deviceName == null || context == null) {
            throw new PrinterException(PrinterErrorCode.IllegalParameter);
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new PrinterException(PrinterErrorCode.NoPermissionOrNotSupported);
        }
        UsbDevice device = usbManager.getDeviceList().get(deviceName);
        if (device == null) {
            throw new PrinterException(PrinterErrorCode.NotFoundDevice);
        }
        // The permission must be granted by the application before the link is opened.
        if (!usbManager.hasPermission(device)) {
            throw new PrinterException(PrinterErrorCode.NoPermissionOrNotSupported);
        }
        UsbInterface bulkInterface = null;
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        // Stops at the first interface that offers both a bulk OUT and a bulk IN endpoint.
        for (int i = 0; i < device.getInterfaceCount() && bulkInterface == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            // Reset for each candidate so an OUT from one interface is never paired with an IN
            // from another.
            out = null;
            in = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                // If an interface has several bulk endpoints in one direction, the last one found
                // is kept.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = endpoint;
                } else {
                    in = endpoint;
                }
            }
            if (out != null && in != null) {
                bulkInterface = candidate;
            }
        }
        if (bulkInterface == null) {
            throw new PrinterException(PrinterErrorCode.NoPermissionOrNotSupported);
        }
        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            throw new PrinterException(PrinterErrorCode.FailedConnectingPrinter);
        }
        // The force flag detaches a kernel driver holding the interface; on failure the opened
        // connection is closed before throwing.
        if (!opened.claimInterface(bulkInterface, true)) {
            opened.close();
            throw new PrinterException(PrinterErrorCode.FailedConnectingPrinter);
        }
        // Fields are assigned only after every step has succeeded, so a thrown exception leaves
        // nothing half set.
        this.manager = usbManager;
        this.deviceName = deviceName;
        this.usbConnection = opened;
        this.usbInterface = bulkInterface;
        this.endpointOut = out;
        this.endpointIn = in;
    }

    // 抜かれたﾃﾞﾊﾞｲｽは一覧から消える
    private boolean isAttached() {
        return this.manager.getDeviceList().containsKey(this.deviceName);
    }

    @Override
    @NonNull
    ArrayList<Byte> read() {
        ArrayList<Byte> readArray = new ArrayList<>();
        // Large enough for at least one maximum-size packet from the IN endpoint.
        byte[] buffer = new byte[Math.max(READ_BUFFER_SIZE, this.endpointIn.getMaxPacketSize())];
        // A negative count is a plain timeout while the device is still attached.
        int num = this.usbConnection.bulkTransfer(this.endpointIn, buffer, buffer.length, READ_TIMEOUT);
        // When the device is gone, the connection is torn down and an empty list is still
        // returned, because the loop below does not run for a negative count.
        if (num < 0 && !isAttached()) {
            log("デバイスが外された");
            disconnect();
        }
        for (int i = 0; i < num; i++) {
            readArray.add(buffer[i]);
        }
        return readArray;
    }

    @Override
    void write(@NonNull byte[] bufSend) throws PrinterException {
        // The superclass write runs before any transfer; if it throws, no byte is sent.
        super.write(bufSend);
        int offset = 0;
        while (offset < bufSend.length) {
            // Example: 40000 bytes go out as 16384, 16384 and 7232.
            int length = Math.min(MAX_CHUNK, bufSend.length - offset);
            int num = this.usbConnection.bulkTransfer(this.endpointOut, bufSend, offset, length, WRITE_TIMEOUT);
            // A zero or negative count ends the write with an exception; the exception code
            // depends on whether the device is still listed.
            if (num <= 0) {
                if (!isAttached()) {
                    disconnect();
                    throw new PrinterException(PrinterErrorCode.Disconnected);
                }
                throw new PrinterException(PrinterErrorCode.Timeout);
            }
            // A short positive count is not an error; the next transfer resumes at the new offset.
            offset += num;
        }
    }

    // The device is released on the one step from Connected to Disconnected, so closing twice, or
    // after the device was pulled, releases it once.
    @Override
    public synchronized void close() {
        disconnect();
    }

    @Override
    @NonNull
    @CallSuper
    byte[] getPrefix() throws PrinterException {
        // ESC @ and GS a 7, as on Bluetooth: the printer then answers each FS r with a status record.
        return PrinterUtils.concat(new byte[]{0x1B, 0x40, 0x1D, 0x61, 0x07}, super.getPrefix());
    }

    @Override
    @CallSuper
    synchronized void disconnect() {
        if (getState() == ConnectionState.Connected) {
            // The interface is released before the connection that claimed it is closed.
            this.usbConnection.releaseInterface(this.usbInterface);
            this.usbConnection.close();
        }
        super.disconnect();
    }
}
