/*
 * Orders tokens waiting to be sent in two first-in-first-out lists, immediate ahead of normal, and
 * hands them out one at a time. getNextToken moves a list head into currentToken and returns null
 * while that slot is filled, so the caller must call removeCurrentToken after the token's callback
 * holds an error code before the next token comes out. Every method locks the instance, so adding
 * and draining from different threads share one monitor. The fatal-error, timeout and clear paths
 * empty the waiting lists but leave currentToken in place.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// AsyncMethodの送信待ちの順序管理クラス
public class SendQueueController {

    private static void logMessage(@NonNull String message) {
        Debug.outputDebugMessage(SendQueueController.class.getSimpleName(), message);
    }

    /**
     * The token's own isImmediate flag picks the list; within each list the order of arrival is
     * kept.
     */
    public void addToken(@NonNull SendingToken token) {
        synchronized (this) {
            if (token.isImmediate()) {
                immediateTokens.add(token);
            } else {
                normalTokens.add(token);
            }
        }
    }

    @Nullable // 送信待ちのtokenがない
    public SendingToken getNextToken() {
        synchronized (this) {
            // Only one token may be out at a time; the slot is freed only by removeCurrentToken.
            if (currentToken != null) {
                logMessage("まだ前のトークンが送信中");
                return null;
            }

            // Immediate tokens always win, even over normal tokens queued earlier: add normal A,
            // then immediate B, and B comes out first while A waits until B is removed.
            if (immediateTokens.size() > 0) {
                currentToken = immediateTokens.get(0);
                immediateTokens.remove(0);
                return currentToken;
            }

            if (normalTokens.size() > 0) {
                currentToken = normalTokens.get(0);
                normalTokens.remove(0);
                return currentToken;
            }

            return null;
        }
    }

    /**
     * Releases the slot filled by getNextToken; both checks expect a handed-out token whose
     * callback already carries an error code, that is, a finished result.
     */
    public void removeCurrentToken() {
        synchronized (this) {
            if (currentToken == null) {
                Debug.raiseAssertion("送信中のトークンがないのに削除しようとした");
            }
            if (currentToken.getCallback().getErrorCode() == null) {
                Debug.raiseAssertion("送信完了していないのに削除しようとした");
            }
            currentToken = null;
        }
    }

    /**
     * Each waiting token in both lists gets Failure on its callback and is dropped; the token in
     * currentToken keeps its slot and its callback is not touched.
     */
    public void deleteAllSendingTokenForFatalError() {
        synchronized (this) {
            for (SendingToken token : immediateTokens) {
                token.getCallback().setError(ErrorCode.Failure, ErrorCodeExtended.None);
            }
            immediateTokens.clear();

            for (Iterator<SendingToken> it = normalTokens.iterator(); it.hasNext(); ) {
                SendingToken token = it.next();
                token.getCallback().setError(ErrorCode.Failure, ErrorCodeExtended.None);
                it.remove();
            }
        }
    }

    // タイムアウトしたら、未完了のトークンを打ち切る
    void timeoutAllTokens() {
        synchronized (this) {
            for (SendingToken token : immediateTokens) {
                token.getCallback().setError(ErrorCode.Timeout, ErrorCodeExtended.None);
            }
            immediateTokens.clear();

            // Normal tokens that are already finished get no error and stay queued;
            // removeCompletedTokens drops them later.
            for (Iterator<SendingToken> it = normalTokens.iterator(); it.hasNext(); ) {
                SendingToken token = it.next();
                if (!token.isFinished()) {
                    token.getCallback().setError(ErrorCode.Timeout, ErrorCodeExtended.None);
                    it.remove();
                }
            }
        }
    }

    // 完了したtokenはすべて削除
    void removeCompletedTokens() {
        synchronized (this) {
            // The index moves on only when a token is kept, because remove(i) shifts the next
            // element into slot i; for [done, done, open] index 0 is removed twice, and open then
            // stays at index 0.
            for (int i = 0; i < normalTokens.size(); ) {
                if (!normalTokens.get(i).isFinished()) {
                    ++i;
                    continue;
                }
                normalTokens.remove(i);
            }
        }
    }

    /**
     * Drops waiting tokens without setting any error on their callbacks, and keeps currentToken.
     */
    public void clearAllToken() {
        synchronized (this) {
            normalTokens.clear();
            immediateTokens.clear();
        }
    }

    /**
     * True when an immediate token waits, or when the token now out is immediate.
     */
    public boolean isImmediateSending() {
        synchronized (this) {
            if (immediateTokens.size() == 0) {
                return currentToken != null && currentToken.isImmediate();
            } else {
                return true;
            }
        }
    }

    public boolean isSending() { // immediateTokens, normalTokensにトークンがある = 送信中or送信待ち
        synchronized (this) {
            // currentToken counts too, so this stays true until removeCurrentToken even after both
            // lists are empty.
            return immediateTokens.size() != 0 || normalTokens.size() != 0 || currentToken != null;
        }
    }

    @NonNull
    private final List<SendingToken> normalTokens = new ArrayList<>();
    @NonNull
    private final List<SendingToken> immediateTokens = new ArrayList<>();
    /**
     * Set by getNextToken and cleared by removeCurrentToken; while it is non-null, no other token
     * is handed out.
     */
    @Nullable
    private SendingToken currentToken = null;
}
