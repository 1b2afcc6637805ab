package com.belnonex.fcl.ftp2166000r0.ftppos;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Debug;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCodeExtended;

/**
 * POS Exception is what sent when an error occurs.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class PosException extends Exception {
    /**
     * Stored as an enum; public getters convert it back to an int.
     */
    @NonNull
    private final ErrorCode errorCode;

    @NonNull
    private final ErrorCodeExtended errorCodeExtended;

    /**
     * Any inner exception that caused the PosException
     */
    private final Exception cause;

    /**
     * Not called by any code in this class.
     */
    private static void logDebug(final String msg) {
        Debug.outputDebugMessage(PosException.class.getSimpleName(), msg);
    }


    /**
     * Creates a PosException.
     *
     * @param errorCode base error code, any of <see>{@link ErrorCode}}</see>
     */
    public PosException(@NonNull final ErrorCode errorCode) {
        // The message is the code's text form; the extended code defaults to None.
        this(errorCode, ErrorCodeExtended.None, "" + errorCode, null);
    }


    /**
     * Creates a PosException.
     *
     * @param errorCode         base error code, any of <see>{@link ErrorCode}}</see>
     * @param errorCodeExtended base error extended code
     */
    public PosException(@NonNull final ErrorCode errorCode, @NonNull final ErrorCodeExtended errorCodeExtended) {
        this(errorCode, errorCodeExtended, "ErrorCode = " + errorCode + ", ErrorCodeExtended ="
                + errorCodeExtended, null);
    }

    /**
     * Creates a PosException.
     *
     * @param errorCode base error code, any of <see>{@link ErrorCode}}</see>
     * @param message   message for this error
     */
    public PosException(@NonNull final ErrorCode errorCode, final String message) {
        this(errorCode, ErrorCodeExtended.None, message, null);
    }


    /**
     * Creates a PosException.
     *
     * @param errorCode         base error code, any of <see>{@link ErrorCode}}</see>
     * @param errorCodeExtended base extended error code
     * @param message           message for this error
     */
    public PosException(@NonNull final ErrorCode errorCode, @NonNull final ErrorCodeExtended errorCodeExtended, final String message) {
        this(errorCode, errorCodeExtended, message, null);
    }

    /**
     * Creates a PosException that wraps an inner exception.
     *
     * @param errorCode base error code, any of <see>{@link ErrorCode}}</see>
     * @param message   message for this error
     * @param cause     underlying inner exception that caused this error
     */
    public PosException(@NonNull final ErrorCode errorCode, final String message, final Exception cause) {
        this(errorCode, ErrorCodeExtended.None, message, cause);
    }

    /**
     * Creates a PosException that wraps an inner exception.
     *
     * @param errorCode         base error code, any of <see>{@link ErrorCode}}</see>
     * @param errorCodeExtended base error extended code
     * @param message           message for this error
     * @param cause             underlying inner exception that caused this error
     */
    public PosException(@NonNull final ErrorCode errorCode, @NonNull final ErrorCodeExtended errorCodeExtended, final String message, final Exception cause) {
        // The message goes to Exception, but getMessage below returns an empty string, so it is
        // only reachable through paths that do not go through getMessage.
        super(message, cause);

        this.errorCode = errorCode;
        this.errorCodeExtended = errorCodeExtended;
        this.cause = cause;
    }

    /**
     * Creates a PosException that wraps an inner exception.
     *
     * @param errorCode base error code as int
     * @param message   message for this error
     * @param cause     underlying inner exception that caused this error
     */
    private PosException(final int errorCode, final String message, final Exception cause) {
        // Extended code 0 is passed in to mean no extended code; its mapping is left to
        // convertErrorCodeExtendedIntToEnum.
        this(errorCode, 0, message, cause);
    }

    /**
     * Creates a PosException.
     *
     * @param errorCode base error code as int
     */
    private PosException(final int errorCode) {
        this(errorCode, 0, "" + errorCode, null);
    }

    /**
     * Creates a PosException.
     *
     * @param errorCode         base error code as int
     * @param errorCodeExtended base extended error code as int
     */
    private PosException(final int errorCode, final int errorCodeExtended) {
        // The default message lists both numbers, e.g. 114 and 5 give "114, 5".
        this(errorCode, errorCodeExtended, "" + errorCode + ", " + errorCodeExtended, null);
    }

    /**
     * Creates a PosException.
     *
     * @param errorCode base error code as int
     * @param message   message for this error
     */
    private PosException(final int errorCode, final String message) {
        this(errorCode, 0, message, null);
    }


    /**
     * Creates a PosException.
     *
     * @param errorCode         base error code as int
     * @param errorCodeExtended base extended error code as int
     * @param message           message for this error
     */
    private PosException(final int errorCode, final int errorCodeExtended, final String message) {
        this(errorCode, errorCodeExtended, message, null);
    }

    /**
     * Creates a PosException that wraps an inner exception.
     *
     * @param errorCode         base error code as int
     * @param errorCodeExtended base extended error code as int
     * @param message           message for this error
     * @param cause             underlying inner exception that caused this error
     */
    private PosException(final int errorCode, final int errorCodeExtended, final String message, final Exception cause) {
        super(message, cause);

        // All int constructors arrive here; the ints are mapped to enums, so the result depends on
        // that mapping for unknown values.
        this.errorCode = ErrorCode.convertErrorCodeIntToEnum(errorCode);
        this.errorCodeExtended = ErrorCodeExtended.convertErrorCodeExtendedIntToEnum(errorCodeExtended);
        this.cause = cause;
    }

    /**
     * Returns inner exception that cause this error
     *
     * @return either null or exception that caused this behavior
     */
    private Exception getUnderlying() {
        // Private and not used within the class.
        return this.cause;
    }

    @Override
    @NonNull
    public String getMessage() {
        // Always empty, whatever message the constructor was given.
        return "";
    }

    /**
     * Error code for the exception.
     *
     * @return one of the base error codes
     */
    public int getErrorCode() {
        // Returns the int form of the code, e.g. a value such as E_TIMEOUT gives 112.
        return this.errorCode.toInt();
    }

    /**
     * Extended error code for the exception.
     *
     * @return the extended error code
     */
    public int getErrorCodeExtended() {
        return this.errorCodeExtended.toInt();
    }

}
