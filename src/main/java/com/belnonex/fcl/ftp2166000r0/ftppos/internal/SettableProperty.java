package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

/**
 * Write contract for a property: setWithLog may throw PosException, while setWithoutLog reports
 * the outcome as a boolean instead.
 */
public interface SettableProperty<T> {
    void setWithLog(@NonNull T value) throws PosException;
    boolean setWithoutLog(@NonNull T value);
}
