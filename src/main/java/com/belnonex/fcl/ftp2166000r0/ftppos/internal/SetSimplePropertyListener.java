package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * Decides whether SimpleProperty may take a proposed new value; returning false rejects the write.
 */
public interface SetSimplePropertyListener<T> {
    boolean isValueUpdatingOk(@NonNull T value);
}
