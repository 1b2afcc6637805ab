/*
 * Mutable value holder that never holds null: the constructor rejects null with IllegalParameter
 * and sub code 0, and set ignores null. get and set lock the holder, so PrinterClient's receive
 * thread and its senders can share a flag through it.
 */
package app.usb.printer;

import android.support.annotation.NonNull;

public final class NonNullHolder<E> {
    @NonNull
    private E value;

    private static void log(String msg) {
        DebugLog.logTagged(NonNullHolder.class.getSimpleName(), msg);
    }

    public NonNullHolder(E initialValue) throws PrinterException {
        if (initialValue == null) {
            throw new PrinterException(PrinterErrorCode.IllegalParameter, "", 0);
        }
        this.value = initialValue;
    }

    public void set(E nextValue) {
        synchronized (this) {
            if (nextValue == null) {
                log("引数がnullなので何もしない");
                return;
            }
            this.value = nextValue;
        }
    }

    @NonNull
    public E get() {
        synchronized (this) {
            return this.value;
        }
    }
}
