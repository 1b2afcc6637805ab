/*
 * Holds one value guarded by the instance lock and lets a listener veto each write. setWithLog
 * delegates to setWithoutLog and turns a veto into a PosException with Illegal, while both getters
 * return the stored value. The initial value is stored directly and never passes through the
 * listener.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

public class SimpleProperty<T> implements GettableProperty<T>, SettableProperty<T>, OutputLog {

    public SimpleProperty(@NonNull T initialValue, @NonNull String name, @NonNull SetSimplePropertyListener<T> listener)
            throws IllegalArgumentException {
        value = initialValue;
        this.name = name;
        this.listener = listener;
    }

    @Override
    public void setWithLog(@NonNull T newValue)
            throws PosException {
        // Java monitors are re-entrant, so the nested synchronized block in setWithoutLog on the
        // same instance does not block this thread.
        synchronized (this) {
            if (!setWithoutLog(newValue)) {
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }

    // ログに残さずにセットする
    @Override
    public boolean setWithoutLog(@NonNull T newValue) {
        synchronized (this) {
            // A rejected value leaves the old one in place. The listener runs while the lock is
            // held, so a slow listener also holds up readers of this property.
            if (listener.isValueUpdatingOk(newValue)) {
                value = newValue;
                return true; // 更新OK
            } else {
                return false; // 更新NG
            }
        }
    }


    @NonNull
    @Override
    public T getWithLog()
            throws PosException {
        synchronized (this) {
            return getWithoutLog();
        }
    }

    @NonNull
    @Override
    public T getWithoutLog() {
        synchronized (this) {
            return value;
        }
    }

    @Override
    public void outputToLogFile(String title) {
        synchronized (this) {
        }
    }

    @NonNull
    private final SetSimplePropertyListener<T> listener;

    @NonNull
    private T value;

    @NonNull
    private final String name;
}
