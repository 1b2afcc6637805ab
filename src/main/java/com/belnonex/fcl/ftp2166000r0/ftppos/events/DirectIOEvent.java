package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Information related to DirectIO events.<br/>
 * The property values of the object are used for communication between the Service and the application.<br/>
 */
public class DirectIOEvent extends PosEvent {

    /**  The event number provided by the poster of the event to make it easy to identify the event. */
    private final int eventNumber;

    /** The integer data that is exchanged between the Service and the application. */
    private int data;

    /** Optional additional data or a reference to such data. */
    protected @Nullable Object object;

    /**
     * Construct DirectIOEvent object with source,eventNumber,data,object<br/>
     *
     * @param source       The object on which the Event initially occurred.
     * @param eventNumber  The event number provided by the poster of the event to make it easy to identify the event.
     * @param data         The integer data that is exchanged between the Service and the application.
     * @param object       Optional additional data or a reference to such data.
     */
    public DirectIOEvent (@NonNull Object source, int eventNumber, int data, @Nullable Object object) {
        super(source);
        this.eventNumber = eventNumber;
        // Data and object stay mutable after construction, so the receiver can write values back
        // through the same event.
        this.data = data;
        this.object = object;
    }

    /**
     * Read value of eventNumber<br/>
     *
     * @return   The eventNumber
     */
    public int getEventNumber() {
        return this.eventNumber;
    }

    /**
     * Read value of data<br/>
     *
     * @return   The data
     */
    public int getData() {
        return this.data;
    }

    /**
     * Write value of data
     *
     * @param data     The data
     */
    public void setData(int data) {
        // Overwrites the integer data, so whoever reads the event afterwards sees the new value.
        this.data = data;
    }

    /**
     * Reference Optional additional data
     *
     * @return   The reference Optional additional data or NULL pointer
     */
    public @Nullable Object getObject() {
        return object;
    }

    /**
     * Reference Optional additional data.
     * Note that the reference may be a NULL pointer.
     *
     * @param object   An reference to Optional additional data
     */
    public void setObject(@Nullable Object object) {
        // Null is allowed and clears any earlier object.
        this.object = object;
    }
}
