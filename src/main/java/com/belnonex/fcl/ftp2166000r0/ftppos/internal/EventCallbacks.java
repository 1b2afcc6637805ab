/*
 * Receivers for the four event kinds; EventQueueController.dispatchEvent calls at most one of
 * these per dequeued event, on its event thread, and passes fireErrorEvent only InternalErrorEvent
 * instances.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.events.DirectIOEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.ErrorEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.OutputCompleteEvent;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.StatusUpdateEvent;

public interface EventCallbacks {
    void fireErrorEvent(@NonNull final ErrorEvent e);
    void fireStatusUpdateEvent(@NonNull final StatusUpdateEvent s);
    void fireDirectIOEvent(@NonNull final DirectIOEvent d);
    void fireOutputCompleteEvent(@NonNull final OutputCompleteEvent o);
}
