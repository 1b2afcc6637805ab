/*
 * Callbacks that PrinterClient calls from its receive thread.
 */
package app.usb.printer;

import java.util.EventListener;

public interface PrinterListener extends EventListener {
    public void onStatusChanged(PrinterStatus status);

    public void onDisconnected();
}
