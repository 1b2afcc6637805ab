/*
 * Growable byte buffer: length counts valid bytes in buffer, adds append after them, and getBinary
 * copies out exactly those bytes.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public final class MutableByteArray {
    private static final int DefaultCapacity = 100;
    @NonNull
    private byte[] buffer;
    private int length;

    public MutableByteArray() {
        this(DefaultCapacity);
    }

    public MutableByteArray(final int capacity) {
        buffer = new byte[capacity];
        length = 0;
    }

    public MutableByteArray(@NonNull final byte[] array) {
        this(array.length);
        this.add(array);
    }

    public void add(@NonNull final byte[] data) {
        if (data.length > buffer.length - length) {
            // New capacity is length plus twice the incoming size; e.g. length 90, capacity 100,
            // adding 20 bytes allocates 130.
            final byte[] tmp = new byte[length + data.length * 2];
            System.arraycopy(buffer, 0, tmp, 0, length);
            buffer = tmp;
        }

        System.arraycopy(data, 0, buffer, length, data.length);
        length += data.length;
    }

    public void add(final byte b) {
        if ((buffer.length - length) == 0) {
            // Single bytes grow the buffer by 10, so a zero-capacity instance gets 10 slots on its
            // first add.
            final byte[] tmp = new byte[length + 10];
            System.arraycopy(buffer, 0, tmp, 0, length);
            buffer = tmp;
        }

        buffer[length] = b;
        ++length;
    }

    @NonNull
    public byte[] getBinary() {
        final byte[] tmp = new byte[length];
        System.arraycopy(buffer, 0, tmp, 0, length);
        return tmp;
    }

    public int getLength() {
        return length;
    }

    public void clear() {
        length = 0;
        // Drops the old array, however large, for a fresh 100-byte one.
        buffer = new byte[DefaultCapacity];
    }
}
