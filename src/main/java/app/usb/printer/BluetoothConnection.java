/*
 * Opens an RFCOMM socket to a remote Bluetooth device by address and exposes it as a
 * PrinterConnection for PrinterClient. The constructor checks the address and adapter, connects,
 * then takes the socket's streams. It turns each failure into a PrinterException and closes the
 * socket if one was created. read does one blocking read, and read and write both call disconnect
 * when the socket fails; disconnect closes the socket and lets the base class record Disconnected.
 * getPrefix puts fixed bytes ahead of the base prefix for the init data.
 */
package app.usb.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import app.device.profile.PrinterSpecification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

final class BluetoothConnection extends PrinterConnection {
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final BluetoothSocket socket;
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static void log(String msg) {
        DebugLog.logTagged(BluetoothConnection.class.getSimpleName(), msg);
    }

    BluetoothConnection(PrinterSpecification specification, String address) throws PrinterException {
        super(specification);
        if (address == null) {
            throw new PrinterException(PrinterErrorCode.IllegalParameter);
        }
        // A null default adapter means the device has no Bluetooth; both that and a disabled
        // adapter give NoPermissionOrNotSupported.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new PrinterException(PrinterErrorCode.NoPermissionOrNotSupported);
        }
        if (!adapter.isEnabled()) {
            throw new PrinterException(PrinterErrorCode.NoPermissionOrNotSupported);
        }
        BluetoothDevice device;
        try {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, reported
            // here as NotFoundDevice; it does not check that the device is reachable.
            device = adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            throw new PrinterException(PrinterErrorCode.NotFoundDevice);
        }
        try {
            this.socket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
        } catch (IOException e) {
            throw new PrinterException(PrinterErrorCode.FailedConnectingPrinter);
        }
        try {
            // Discovery is cancelled first because an active discovery slows down a connection;
            // connect then blocks until it succeeds or fails.
            adapter.cancelDiscovery();
            this.socket.connect();
        } catch (IOException e) {
            // The socket is closed before throwing, so a failed connect leaves no open socket
            // behind.
            try {
                this.socket.close();
            } catch (IOException ignored) {
            }
            throw new PrinterException(PrinterErrorCode.FailedConnectingPrinter);
        }
        try {
            this.outputStream = socket.getOutputStream();
            this.inputStream = socket.getInputStream();
        } catch (IOException e) {
            try {
                this.socket.close();
                throw new PrinterException(PrinterErrorCode.FailedConnectingPrinter);
            } catch (IOException e2) {
                throw new PrinterException(PrinterErrorCode.FailedConnectingPrinter);
            }
        }
    }

    @Override
    @NonNull
    ArrayList<Byte> read() {
        ArrayList<Byte> readArray = new ArrayList<>();
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        int num = 0;
        try {
            // Blocks until bytes arrive, filling at most READ_BUFFER_SIZE bytes. End of stream
            // (-1) and an IOException both give an empty list, the latter after disconnect.
            num = this.inputStream.read(buffer);
        } catch (IOException e) {
            disconnect();
        }
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                readArray.add(buffer[i]);
            }
        }
        return readArray;
    }

    @Override
    void write(@NonNull byte[] bufSend) throws PrinterException {
        super.write(bufSend);
        try {
            // A failed write marks the link Disconnected before throwing, so the receive thread
            // sees the lost link and later writes are refused by super.write.
            this.outputStream.write(bufSend, 0, bufSend.length);
        } catch (IOException e) {
            disconnect();
            throw new PrinterException(PrinterErrorCode.Disconnected);
        }
    }

    @Override
    public synchronized void close() {
        if (getState() == ConnectionState.Closed) {
            return;
        }
        try {
            // Closing the socket makes a blocked read in the receive thread fail, so that thread
            // can leave its read.
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    @NonNull
    byte[] getPrefix() throws PrinterException {
        // The fixed bytes come before the base prefix, which PrinterConnection returns as an empty
        // array.
        return PrinterUtils.concat(new byte[]{27, 64, 29, 97, 7}, super.getPrefix());
    }

    @Override
    @CallSuper
    synchronized void disconnect() {
        // The socket is closed only while still Connected, so repeated calls from read and write
        // close it once; super then records Disconnected.
        if (getState() == ConnectionState.Connected) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        super.disconnect();
    }
}
