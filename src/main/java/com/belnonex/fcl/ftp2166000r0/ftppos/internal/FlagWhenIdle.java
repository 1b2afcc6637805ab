/*
 * Holds one pending flag for status update 1001, sent through
 * EventQueueController.notifyStatusUpdate and so dropped while enabled reads false. A call that
 * sets the flag outside S_IDLE needs a later fireIfPending call to send it.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;

public final class FlagWhenIdle {
    @NonNull
    private final GettableProperty<Integer> state;
    @NonNull private final EventQueueController eventQueue;
    private boolean flag = false;

    FlagWhenIdle(@NonNull final EventQueueController eventQueue,
                 @NonNull final GettableProperty<Integer> state) {
        this.eventQueue = eventQueue;
        this.state = state;
    }

    private boolean isFlagSet() {
        synchronized (FlagWhenIdle.this) {
            return flag;
        }
    }

    /**
     * The flag is always set; the 1001 status update goes out at once only when the state reads
     * S_IDLE, else it waits for fireIfPending.
     */
    void setPending() {
        synchronized (FlagWhenIdle.this) {
            flag = true;
            if (this.state.getWithoutLog() != PosConst.S_IDLE) {
                return;
            }

            // Calling it while holding this monitor works because Java locks are reentrant.
            this.fireIfPending();
        }
    }

    void fireIfPending() {
        synchronized (FlagWhenIdle.this) {
            if (flag) {
                eventQueue.notifyStatusUpdate(1001);
                // Cleared right after notifying, even when notifyStatusUpdate dropped the event,
                // so a second fireIfPending sends nothing.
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
