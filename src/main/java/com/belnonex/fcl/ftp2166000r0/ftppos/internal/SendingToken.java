/*
 * Pairs a sendable method with a station, an output id, an error-code holder and a finished flag,
 * forming the unit that SendQueueController queues. getData joins the bytes of the method's
 * command tokens, while getTokenList and isImmediate defer to the method. The finished flag is
 * fixed at construction, so the queue's timeout and cleanup passes see the value given here.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

import java.util.Collection;

public class SendingToken {

    SendingToken(@NonNull Station station, // station
                 @NonNull SendableMethod method, // コマンドのリスト
                 int outputId, // 出力ID
                 @NonNull ErrorCodeHolder callback,
                 boolean success) // finished
            throws PosException {
        // Zero is accepted. Only negative output ids are rejected.
        if (outputId < 0) {
            throw new PosException(ErrorCode.Illegal);
        }

        this.station = station;
        this.method = method;
        this.outputId = outputId;
        this.callback = callback;
        // The constructor argument named success is stored as finished; isFinished returns it for
        // timeoutAllTokens and removeCompletedTokens.
        this.finished = success;
    }

    @NonNull
    byte[] getData() { // 各tokenのdataを結合して返す
        MutableByteArray result = new MutableByteArray();
        // Bytes are appended in the collection's iteration order, so tokens holding 2 and 3 bytes
        // give one 5-byte array, the first token's bytes first.
        for (CommandToken token : method.getTokenList()) {
            result.add(token.getData());
        }
        return result.getBinary();
    }

    @NonNull
    public Collection<CommandToken> getTokenList() {
        return method.getTokenList();
    }

    public boolean isImmediate() {
        return method.isImmediate();
    }

    boolean isFinished() {
        return finished;
    }

    @NonNull
    ErrorCodeHolder getCallback() {
        return callback;
    }

    int getOutputId() {
        return outputId;
    }

    @NonNull
    private final ErrorCodeHolder callback;

    @NonNull
    private final Station station;
    //このtokenが保持しているMethod
    @NonNull
    private final SendableMethod method;

    //送信完了したかどうか
    private final boolean finished;

    private final int outputId;
}
