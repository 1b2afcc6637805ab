/*
 * Base for printer links. It holds the specification and a connection state that starts as
 * Connected, and it defines read, write, close, the prefix and disconnect for PrinterClient.
 * Subclasses call super.write first, so writes are refused once the link is not Connected. They
 * call super.disconnect to record the lost link.
 */
package app.usb.printer;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import app.device.profile.PrinterSpecification;

import java.util.ArrayList;

abstract class PrinterConnection {
    /**
     * Size of the buffer subclasses read into, so one read returns at most this many bytes.
     */
    static final int READ_BUFFER_SIZE = 100;
    @NonNull
    private final PrinterSpecification specification;
    @NonNull
    private ConnectionState state;

    PrinterConnection(PrinterSpecification specification) throws PrinterException {
        if (specification == null) {
            throw new PrinterException(PrinterErrorCode.IllegalParameter);
        }
        this.specification = specification;
        this.state = ConnectionState.Connected;
    }

    @NonNull
    final PrinterSpecification getSpecification() {
        return this.specification;
    }

    @CallSuper
    void write(@NonNull byte[] bufSend) throws PrinterException {
        if (getState() != ConnectionState.Connected) {
            throw new PrinterException(PrinterErrorCode.Disconnected);
        }
    }

    @NonNull
    abstract ArrayList<Byte> read();

    abstract void close();

    @NonNull
    @CallSuper
    byte[] getPrefix() throws PrinterException {
        return new byte[0];
    }

    @CallSuper
    synchronized void disconnect() {
        // Only Connected moves to Disconnected; any other state is left as it is.
        if (this.getState() == ConnectionState.Connected) {
            this.state = ConnectionState.Disconnected;
        }
    }

    @NonNull
    final synchronized ConnectionState getState() {
        return this.state;
    }
}
