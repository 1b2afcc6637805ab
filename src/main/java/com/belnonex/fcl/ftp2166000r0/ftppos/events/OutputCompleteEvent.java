/*
 * Event carrying the ID of a completed output to listeners; PosEvent stamps its sequence number
 * and creation time.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;

public class OutputCompleteEvent extends PosEvent {

	/**
	 * Fixed at construction; the class has no setter.
	 */
	private final int outputID;


	public OutputCompleteEvent( @NonNull Object source, int outputID )
	{
		super( source );
		this.outputID = outputID;
	}

	public int getOutputID() {
		return outputID;
	}


}
