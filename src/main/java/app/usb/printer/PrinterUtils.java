package app.usb.printer;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Small helpers shared by the transport and the profiles.
 */
public final class PrinterUtils {
    /**
     * No instances; the class holds only static helpers.
     */
    private PrinterUtils() {
    }

    // 割り込まれたら割り込みフラグを立て直して戻る
    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @NonNull
    public static byte[] concat(@NonNull byte[] first, @NonNull byte[] second) {
        // Either array may be empty; a new array is returned even then, never one of the inputs.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    @NonNull
    static byte[] toByteArray(@NonNull List<Byte> list) {
        byte[] result = new byte[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxing throws NullPointerException if the list holds a null element.
            result[i] = list.get(i);
        }
        return result;
    }
}
