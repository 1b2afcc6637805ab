/*
 * Read access to a non-null value; only getWithLog declares PosException.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

public interface GettableProperty<Type> {
    @NonNull Type getWithLog() throws PosException;
    @NonNull Type getWithoutLog();
}
