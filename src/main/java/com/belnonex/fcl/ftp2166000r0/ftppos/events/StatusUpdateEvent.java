package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;

/**
 * Carries one integer status value supplied by the poster of the event.
 */
public class StatusUpdateEvent extends PosEvent {

	/**
	 * Print status.
	 */
	private final int status;

	public StatusUpdateEvent(@NonNull Object source, int status ) {
		super( source );
		this.status = status;
	}

	/**
	 * Read value of status
	 *
	 * @return Value of status
	 */
	public int getStatus() {
		return status;
	}


}
