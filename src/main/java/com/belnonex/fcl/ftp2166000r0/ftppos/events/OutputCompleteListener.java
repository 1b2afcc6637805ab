package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import java.util.EventListener;

/**
 * Receives OutputCompleteEvent notifications for completed outputs.
 */
public interface OutputCompleteListener extends EventListener {

    /**
     * Called when a OutputCompleteEvent event occurs.
     * @param event The OutputCompleteEvent that occurred.
     */
    void outputCompleteOccurred( OutputCompleteEvent event );

}
