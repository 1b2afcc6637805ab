/*
 * Bundles one listener holder per listener type, created with the instance; as each EventListener
 * keeps at most one entry, each field holds zero or one listener.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.events.DirectIOListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.ErrorListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.OutputCompleteListener;
import com.belnonex.fcl.ftp2166000r0.ftppos.events.StatusUpdateListener;

public final class EventListenerLists {
    /**
     * Fields are final, so callers change registered listeners through the holders, never by
     * swapping them.
     */
    @NonNull
    public final EventListener<DirectIOListener> mDirectIOListeners = new EventListener<>();
    @NonNull
    public final EventListener<ErrorListener> mErrorListeners = new EventListener<>();
    @NonNull
    public final EventListener<OutputCompleteListener> mOutputCompleteListeners = new EventListener<>();
    @NonNull
    public final EventListener<StatusUpdateListener> mStatusUpdateListeners = new EventListener<>();
}
