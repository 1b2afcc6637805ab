/*
 * Thread-safe store for the latest printer status, written by the receive thread and read by
 * senders.
 */
package app.usb.printer;

import android.support.annotation.NonNull;

class StatusHolder {
    @NonNull
    private PrinterStatus current;
    private boolean hasPendingChange;

    StatusHolder() {
        this.current = new PrinterStatus();
        this.hasPendingChange = false;
    }

    synchronized void update(@NonNull PrinterStatus next) {
        this.current = next;
        // The flag stays set until consumeChange runs, even if later statuses stop reporting
        // printing.
        if (next.getPrinting()) {
            this.hasPendingChange = true;
        }
    }

    // printingをfalseにしたｺﾋﾟｰを返す
    synchronized PrinterStatus snapshot() {
        // Callers learn of printing only through consumeChange.
        return new PrinterStatus(this.current, false);
    }

    synchronized boolean consumeChange() {
        if (!this.hasPendingChange) {
            return false;
        }
        this.hasPendingChange = false;
        return true;
    }
}
