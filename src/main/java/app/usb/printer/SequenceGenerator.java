package app.usb.printer;

import android.support.annotation.NonNull;

/**
 * Builds FS r commands. Ordinary sends count 0x90 to 0x9e and wrap; 0x81 and 0x80 are kept for the
 * init and end steps.
 */
final class SequenceGenerator {
    private static final byte INIT_MARKER = (byte) 0x81;
    private static final byte END_MARKER = (byte) 0x80;
    private static final byte COUNTER_START = (byte) 0x90;
    private static final byte COUNTER_END = (byte) 0x9f;
    private byte counter;

    public SequenceGenerator() {
        counter = COUNTER_START;
    }

    private synchronized byte nextCounter() {
        // At 0x9f this returns 0x90 and moves on to 0x91; 0x9f is never returned, so the cycle is
        // 0x90 to 0x9e, 15 values.
        if (this.counter == COUNTER_END) { // 0x9f
            this.counter = COUNTER_START + 1;
            return COUNTER_START; // 0x90
        }
        byte result = counter;
        ++this.counter;
        return result;
    }

    @NonNull
    static byte[] createInitCommand() {
        return new byte[]{0x1c, 'r', INIT_MARKER};
    }

    @NonNull
    static byte[] createEndCommand() {
        return new byte[]{0x1c, 'r', END_MARKER};
    }

    @NonNull
    synchronized byte[] nextCommand() {
        return new byte[]{0x1c, 'r', nextCounter()};
    }
}
