package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import java.util.EventListener;

/**
 * This class defines the listener that receives error events that are posted by the Device class.<br/>
 */

public interface ErrorListener extends EventListener {

    /**
     * called when a PosError is fired.<br/>
     * An ErrorEvent is an object which occurs on the device, when an error occurred.<br/>
     *
     * @see StatusUpdateEvent<br/>
     *
     * @param error The error event that occurred.
     */
    void errorOccurred( ErrorEvent error );

}
