/*
 * Keeps the first error reported for an operation as a code plus an extended code. setError stores
 * the pair once; a later call raises a debug assertion and leaves the stored pair as it was.
 * setErrorFromResponse first turns a printer exception's code and the printer status into that
 * pair through Utility.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.usb.printer.PrinterException;
import app.usb.printer.PrinterStatus;

class ErrorCodeHolder {
    @Nullable
    private ErrorCode errorCode = null;
    @Nullable
    private ErrorCodeExtended errorCodeExtended = null;

    void setError(@NonNull ErrorCode errorCode, @NonNull ErrorCodeExtended errorCodeExtended) {
        if (this.errorCode != null) {
            Debug.raiseAssertion("2回書き込もうとした");
            return;
        }
        this.errorCode = errorCode;
        this.errorCodeExtended = errorCodeExtended;
    }

    void setErrorFromResponse(@NonNull PrinterException printerException, @NonNull PrinterStatus printerStatus) {
        ErrorCodes errorCodes = Utility.getErrorCodeAndExtended(printerException.getErrorCode(), printerStatus);
        setError(errorCodes.mErrorCode, errorCodes.mErrorCodeExtended);
    }

    @Nullable
    ErrorCode getErrorCode() {
        return errorCode;
    }

    @Nullable
    ErrorCodeExtended getErrorCodeExtended() {
        // Checks errorCode because setError assigns both fields together, so until something is
        // stored the extended code reads as None rather than null.
        if (errorCode == null) return ErrorCodeExtended.None;
        return errorCodeExtended;
    }
}
