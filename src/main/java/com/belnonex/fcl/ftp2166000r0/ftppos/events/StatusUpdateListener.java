package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import java.util.EventListener;

/**
 * Receives StatusUpdateEvent notifications carrying a status value.
 */
public interface StatusUpdateListener extends EventListener {

    /**
     * Called when a StatusUpdateEvent occurs.
     * @param event The StatusUpdate that occurred.
     */
    void statusUpdateOccurred( StatusUpdateEvent event );

}
