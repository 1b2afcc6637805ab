/*
 * Builds a fixed command of two tokens once, at construction: a header token made for a fixed
 * station value, followed by a mark-feed token that carries two raw bytes and a Success code.
 * getTokenList hands out that list read-only. The method is queued rather than immediate, and it
 * is allowed in transactions and in async mode.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class MarkFeedMethod extends NamedMethod implements SendableMethod {

    @NonNull
    static final String MARK_FEED_NAME = "markFeed";

    @NonNull
    private final ArrayList<CommandToken> tokens;

    MarkFeedMethod(@NonNull PrinterConfiguration config, @NonNull StationState initialState) {
        super(MARK_FEED_NAME);
        tokens = buildTokens(config, initialState);
    }

    @NonNull
    private static ArrayList<CommandToken> buildTokens(@NonNull PrinterConfiguration config, @NonNull StationState initialState) {
        // Station passed to createHeaderToken for this command.
        final int station = 998;
        final byte markSensorFeed[] = {
            (byte) 0x1D,
            (byte) 0x3C
        };

        ArrayList<CommandToken> tokenList = new ArrayList<>();
        // The header comes first, so its bytes go out before the mark-feed bytes.
        tokenList.add(BaseTextMethod.createHeaderToken(station, initialState, config));
        tokenList.add(new CommandToken(CommandTokenType.MarkFeed, markSensorFeed, ErrorCode.Success));
        return tokenList;
    }

    @NonNull
    @Override
    public Collection<CommandToken> getTokenList() {
        // The view wraps the list built in the constructor, so callers can read the tokens but
        // cannot add or remove any.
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

}
