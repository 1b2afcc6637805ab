package com.belnonex.fcl.ftp2166000r0.ftppos.events;

import app.usb.printer.PrinterErrorCode;
import app.usb.printer.PrinterStatus;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosConst;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCodes;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Utility;

/**
 * Information related to Error events is provided by the object of the event class.<br>
 * @see StatusUpdateEvent<br>
 */


public class ErrorEvent extends PosEvent {

    /** The error code */
    private final int errorCode;

    /** The extended error code */
    private final int errorCodeExtended;

    /** Type of error response expected */
    private int errorResponse;



    /**
     * Construct ErrorEvent object with source, printer error code and printer status<br>
     *
     * @param source            The object on which the Event initially occurred.
     * @param errorCode         The printer error code.
     * @param printerStatus     The printer status.
     */
    public ErrorEvent( @NonNull Object source, @NonNull PrinterErrorCode errorCode,
                       @NonNull PrinterStatus printerStatus) {
        // Error response starts at ER_RETRY; a listener may change it through setErrorResponse
        // before the event is read back.
        super( source );

        // default error response: retry
        errorResponse = PosConst.ER_RETRY;

        // The printer error code and status are reduced to a code pair once, here, so both getters
        // stay consistent for the event's lifetime.
        ErrorCodes codes = Utility.getErrorCodeAndExtended(errorCode, printerStatus);

        errorCodeExtended = codes.mErrorCodeExtended.toInt();

        this.errorCode = codes.mErrorCode.toInt();
    }


    /**
     * Read value of Error Code
     *
     * @return Value of Error Code
     */
    public int getErrorCode() {
        return errorCode;
    }


    /**
     * Read value of Error Code Extended
     *
     * @return Value of Error Code Extended
     */
    public int getErrorCodeExtended() {
        return errorCodeExtended;
    }


    /**
     * Read value of Error Locus<br>
     * This method always returns 1 (output).<br>
     *
     * @return 1
     */
    public int getErrorLocus() {
        // Error locus is fixed at EL_OUTPUT (1), whatever the error.
        return PosConst.EL_OUTPUT;
    }


    /**
     * Read value of Error Response value
     *
     * @return Value of Error Response
     */
    public int getErrorResponse() {
        return errorResponse;
    }


    /**
     * write Error Response Value
     *
     * @param errorResponse Value of Error Response
     */
    public void setErrorResponse( int errorResponse ) {
        // Only this field can change after construction; the error codes are final.
        this.errorResponse = errorResponse;
    }
}
