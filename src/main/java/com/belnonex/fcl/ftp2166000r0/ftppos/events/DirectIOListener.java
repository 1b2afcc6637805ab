package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import java.util.EventListener;

/**
 * DirectIO events are described in relation to other attributes such as properties and methods.<br/>
 * @see DirectIOEvent<br/>
 */
public interface DirectIOListener extends EventListener{

    /**
     * Called when a directIO event occurs.<br/>
     *
     * @param   event      The directIO event that occurred.
     */
    void directIOOccurred( DirectIOEvent event);
}
