package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public final class FlagWhenIdle {
    @NonNull
    private final GettableProperty<Integer> statusProperty;
    @NonNull private final EventQueueController eventQueue;
    private boolean flag = false;

    FlagWhenIdle(@NonNull final EventQueueController eventQueue,
                 @NonNull final GettableProperty<Integer> statusProperty) {
        this.eventQueue = eventQueue;
        this.statusProperty = statusProperty;
    }

    private boolean isFlagSet() {
        synchronized (FlagWhenIdle.this) {
            return flag;
        }
    }

    /**
     * The flag is always set; the 1001 status update goes out at once only when the status reads
     * 2, else it waits for fireIfPending.
     */
    void setPending() {
        synchronized (FlagWhenIdle.this) {
            flag = true;
            if (this.statusProperty.getWithoutLog() != 2) {
                return;
            }

            this.fireIfPending();
        }
    }

    /**
     * Fires at most once per setPending, since the flag is cleared after queueing.
     */
    void fireIfPending() {
        synchronized (FlagWhenIdle.this) {
            if (flag) {
                eventQueue.notifyStatusUpdate(1001);
                flag = false;
            }
        }
    }


    void clearPending() {
        synchronized (FlagWhenIdle.this) {
            flag = false;
        }
    }

    boolean isPending() {
        synchronized (FlagWhenIdle.this) {
            return isFlagSet();
        }
    }
}
