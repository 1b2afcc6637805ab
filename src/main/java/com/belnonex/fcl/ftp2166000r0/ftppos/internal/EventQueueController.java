/*
 * Buffers printer events in a list guarded by the controller's monitor and hands them to
 * EventCallbacks from a background thread the constructor starts. The notify methods and
 * createInternalError queue only while enabled reads true; the queue methods queue regardless.
 * cancelInternalErrors and removeInternalErrors mark pending error events as answered and fired,
 * and release ends the loop.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.usb.printer.PrinterErrorCode;
import app.usb.printer.PrinterStatus;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosPrinter;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.DirectIOEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.ErrorEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.OutputCompleteEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.PosEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.StatusUpdateEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues printer events and delivers them in FIFO order on its own thread, holding delivery while
 * freezeEvents is true.
 */
public final class EventQueueController {
    @NonNull
    private final EventCallbacks callbacks;
    @NonNull
    private final GettableProperty<Boolean> enabled;
    @NonNull
    private final Object printer;
    @NonNull
    private final GettableProperty<Boolean> freezeEvents;
    @NonNull
    private final List<PosEvent> events = new ArrayList<>();
    /**
     * Set by release; the loop checks it only at the top of each pass, so a pass already running
     * finishes first.
     */
    private boolean stopped = false;

    /**
     * The thread starts after every field is assigned, so the loop never sees them unset; it runs
     * until release is called.
     */
    EventQueueController(@NonNull final EventCallbacks callbacks,
                         @NonNull final GettableProperty<Boolean> enabled,
                         @NonNull final PosPrinter posPrinter,
                         @NonNull final GettableProperty<Boolean> freezeEvents) {
        this.callbacks = callbacks;
        this.enabled = enabled;
        this.freezeEvents = freezeEvents;
        printer = posPrinter;

        // イベントスレッド起動.
        new Thread(createEventLoop()).start();
    }

    /**
     * The enabled check happens at enqueue time: an event queued while enabled is still delivered
     * later even if enabled turns false before dispatch.
     */
    private void enqueueIfEnabled(@NonNull final PosEvent event) {
        synchronized (EventQueueController.this) {
            if (this.enabled.getWithoutLog())
                this.events.add(event);
        }
    }

    private void enqueue(@NonNull final PosEvent event) {
        synchronized (EventQueueController.this) {
            events.add(event);
        }
    }

    /**
     * Returns null on an empty list; removing index 0 keeps delivery in insertion order.
     */
    @Nullable
    private PosEvent dequeue() {
        synchronized (EventQueueController.this) {
            if (events.size() == 0) return null;

            final PosEvent e = events.get(0);
            events.remove(0);
            return e;
        }
    }

    @NonNull
    private Runnable createEventLoop() {
        return new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    if (!freezeEvents.getWithoutLog()) {
                        synchronized (this) {
                            final PosEvent event = dequeue();
                            if (event != null) {
                                // dequeue has already released the controller's lock here, so a
                                // callback can queue new events without blocking on it.
                                dispatchEvent(event);
                                // Skipping the sleep drains a backlog back to back; e.g. three
                                // queued events are sent without delay, then polling resumes every
                                // 100 ms.
                                continue;
                            }
                        }
                    }
                    Utility.sleepMillis(100);
                }

                logMessage("イベントスレッド終了");
            }
        };
    }

    private void dispatchEvent(@NonNull final PosEvent e) {
        // Error routing tests for InternalErrorEvent; an event of no listed type goes to the else
        // branch, where the assertion call has no effect.
        if (e instanceof InternalErrorEvent) {
            callbacks.fireErrorEvent((ErrorEvent) e);
        } else if (e instanceof StatusUpdateEvent) {
            callbacks.fireStatusUpdateEvent((StatusUpdateEvent) e);
        } else if (e instanceof DirectIOEvent) {
            callbacks.fireDirectIOEvent((DirectIOEvent) e);
        } else if (e instanceof OutputCompleteEvent) {
            callbacks.fireOutputCompleteEvent((OutputCompleteEvent) e);
        } else {
            Debug.raiseAssertion("謎のイベント");
        }
    }

    private static void logMessage(@NonNull final String msg) {
        Debug.outputDebugMessage(EventQueueController.class.getSimpleName(), msg);
    }

    void notifyStatusUpdate(final int data) {
        enqueueIfEnabled(new StatusUpdateEvent(printer, data));
    }

    void notifyDirectIO(final int eventNumber, final int data, @Nullable final Object obj) {
        enqueueIfEnabled(new DirectIOEvent(printer, eventNumber, data, obj));
    }

    void queueStatusUpdate(final int data) {
        enqueue(new StatusUpdateEvent(printer, data));
    }

    void queueDirectIO(final int eventNumber, final int data, @Nullable final Object obj) {
        enqueue(new DirectIOEvent(printer, eventNumber, data, obj));
    }

    void notifyOutputComplete(final int outputId) {
        enqueueIfEnabled(new OutputCompleteEvent(printer, outputId));
    }

    /**
     * The event is returned even when enabled being false keeps it out of the queue, so the caller
     * always gets a handle.
     */
    @NonNull
    InternalErrorEvent createInternalError(@NonNull final PrinterErrorCode errorCode,
                                           @NonNull final PrinterStatus errorCodeExtended,
                                           @NonNull final ErrorStateResponder errorStateResponder) {
        final InternalErrorEvent event = new InternalErrorEvent(printer, errorCode, errorCodeExtended,
                errorStateResponder);
        enqueueIfEnabled(event);
        return event;
    }

    /**
     * Each queued error event gets error response 12 and is marked fired; then the whole queue is
     * cleared, dropping status, direct IO and output events too.
     */
    void cancelInternalErrors() {
        synchronized (EventQueueController.this) {
            for (final PosEvent e2 : this.events) {
                final PosEvent e3;

                if (!(e2 instanceof InternalErrorEvent)) {
                    continue;
                } else {
                    e3 = e2;
                }

                final InternalErrorEvent e = (InternalErrorEvent) e3;
                e.setErrorResponse(12);
                e.setFired();
            }
            this.events.clear();
        }
    }

    void removeInternalErrors() {
        synchronized (EventQueueController.this) {
            // i advances only past non-error events, since remove(i) shifts the next event into
            // slot i; e.g. [status, error, error, directIO] becomes [status, directIO] in order.
            for (int i = 0; i < this.events.size(); ) {
                PosEvent e;

                if (!((e = events.get(i)) instanceof InternalErrorEvent)) {
                    i++;
                    continue;
                }

                final InternalErrorEvent ee = (InternalErrorEvent) e;
                ee.setErrorResponse(12);
                ee.setFired();

                this.events.remove(i);
            }
        }
    }

    /**
     * Clears under the lock; events enqueued after this still go into the list but no thread takes
     * them.
     */
    public void release() {
        synchronized (EventQueueController.this) {
            stopped = true;
            this.events.clear();
        }
    }
}
