/*
 * Immutable pair holding a base error code and its extended code; both fields are final and set
 * once in the constructor.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public final class ErrorCodes {
    @NonNull public final ErrorCode mErrorCode;
    @NonNull public final ErrorCodeExtended mErrorCodeExtended;

    public ErrorCodes(@NonNull final ErrorCode errorCode, @NonNull final ErrorCodeExtended errorCodeExtended) {
        mErrorCode = errorCode;
        mErrorCodeExtended = errorCodeExtended;
    }
}
