/*
 * Single-slot listener holder: add ignores null and replaces any held listener, remove drops a
 * matching one, and getAll returns a read-only view.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventListener<E> {
    @NonNull
    private final CopyOnWriteArrayList<E> listeners = new CopyOnWriteArrayList<>();

    public void add(@Nullable final E listener) {
        if (listener == null) return;

        // 一個限定.
        if (listeners.size() != 0) {
            listeners.clear();
        }

        listeners.add(listener);
    }

    public void remove(@Nullable final E listener) {
        if (listener == null) return;

        listeners.remove(listener);
    }

    @NonNull
    public List<E> getAll() {
        // The view wraps the copy-on-write list, so an iteration works on a snapshot even if add
        // or remove runs meanwhile.
        return Collections.unmodifiableList(listeners);
    }
}
