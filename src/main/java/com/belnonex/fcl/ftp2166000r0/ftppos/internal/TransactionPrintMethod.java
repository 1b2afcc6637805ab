/*
 * Wraps the command tokens gathered for a transaction as one sendable method that supports
 * transactions and async mode and is not immediate. The constructor copies the given tokens into
 * its own list, so later changes to the source collection do not affect it, and getTokenList hands
 * out a read-only view of that copy.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class TransactionPrintMethod extends NamedMethod implements SendableMethod {
    TransactionPrintMethod(@NonNull Collection<CommandToken> transactionPrintingData) {
        super(methodName);
        tokens = new ArrayList<>();
        tokens.addAll(transactionPrintingData);
    }

    @NonNull
    @Override
    public Collection<CommandToken> getTokenList() {
        return Collections.unmodifiableCollection(tokens);
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }

    @NonNull
    private final Collection<CommandToken> tokens;
    @NonNull
    private static final String methodName = "transactionMethod";
}
