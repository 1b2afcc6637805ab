/*
 * Wraps a caller's raw byte array as one sendable method that is not immediate, not transactional
 * and allowed in async mode. The constructor checks the length and stores the bytes as a single
 * RawData token, which getTokenList then returns.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SendBinary implements SendableMethod {

    SendBinary(@NonNull byte[] bytes) throws PosException {
        // Accepts 1 to 196608 bytes; an empty array or a longer one throws Illegal before any
        // token is built.
        if (bytes.length > 196608 || bytes.length <= 0) {
            throw new PosException(ErrorCode.Illegal, "Out of length");
        }

        tokens = new ArrayList<>();
        tokens.add(new CommandToken(CommandTokenType.RawData, bytes, ErrorCode.Success));
    }

    @NonNull
    @Override
    public Collection<CommandToken> getTokenList() {
        return tokens;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public boolean supportTransaction() {
        return false;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }

    private final List<CommandToken> tokens;
}
