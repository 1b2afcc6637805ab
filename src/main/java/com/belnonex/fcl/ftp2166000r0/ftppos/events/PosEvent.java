package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;

import java.util.EventObject;

/**
 * Parent class of all events.<br/>
 */

public abstract class PosEvent extends EventObject {

    /**
     * Shared by all event subclasses, so sequence numbers increase across every event type,
     * starting at 1.
     */
    private static long sequenceCounter = 0;

    private long sequenceNumber;

    private final long when;

    /**
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    PosEvent( @NonNull Object source ) {

        super( source );

        // The number is taken before the timestamp, so ordering comes from the counter, not from
        // when.
        assignSequenceNumber();

        when = System.currentTimeMillis();

    }

    private synchronized void assignSequenceNumber() {
        sequenceNumber = nextSequenceNumber();
    }

    /**
     * Static synchronized, so concurrent constructions never get the same number.
     */
    static synchronized long nextSequenceNumber() {
        return ++sequenceCounter;
    }

    public final long getSequenceNumber() {
        return sequenceNumber;
    }

    public long getWhen() {
        return when;
    }

}
