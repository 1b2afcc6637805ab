package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Describes a command to send: its command tokens plus flags for immediate queueing, transaction
 * use and async mode.
 */
public interface SendableMethod {
    @NonNull Collection<CommandToken> getTokenList();
    boolean isImmediate();
    boolean supportTransaction();
    boolean supportAsyncMode();
}
