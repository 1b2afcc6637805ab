/*
 * Holds one response event as its token type, an error code and result bytes that callers read
 * through getData.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * 各種応答イベントの１イベント情報
 */
public class CommandToken {

    final @NonNull CommandTokenType type;

    final @NonNull ErrorCode errorCode;

    @NonNull
    private final byte[] data;

    public CommandToken(@NonNull CommandTokenType type, @NonNull byte[] data, @NonNull ErrorCode errorCode) {
        this.type = type;
        this.data = data;

        // Only Illegal, Failure and Success are stored without a debug assertion.
        switch (errorCode) {
            case Illegal:
            case Failure:
            case Success:
                this.errorCode = errorCode;
                break;

            default:
                // 想定外のエラーコードでもAssertion後にそのまま保持する
                Debug.raiseAssertion("範囲外のエラーコード");
                this.errorCode = errorCode;
        }
    }

    /**
     * 結果データを取得する
     *
     * @return データのコピー
     */
    @NonNull
    public byte[] getData() {
        // Returns a new copy on each call, so a caller that changes the returned array leaves the
        // stored bytes unchanged.
        return data.clone();
    }
}
