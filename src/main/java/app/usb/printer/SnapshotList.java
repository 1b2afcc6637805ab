/*
 * Read-only list holding a shallow clone of the source, taken at construction; later changes to
 * the source are not seen.
 */
package app.usb.printer;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class SnapshotList<E> {
    @NonNull
    private final ArrayList<E> items;

    public SnapshotList(@NonNull ArrayList<E> source) {
        this.items = (ArrayList<E>) source.clone();
    }

    public E get(int index) {
        return this.items.get(index);
    }

    public int size() {
        return this.items.size();
    }
}
