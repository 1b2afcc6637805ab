/*
 * A Data token that also holds a second, no-kanji byte array. getNoKanjiData returns a clone of
 * it.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

final class DataCommandToken extends CommandToken {
    @NonNull
    private final byte[] noKanjiData;

    DataCommandToken(@NonNull byte[] data, @NonNull byte[] noKanjiData){
        super(CommandTokenType.Data, data, ErrorCode.Success);
        this.noKanjiData = noKanjiData;
    }

    byte[] getNoKanjiData() {
        return noKanjiData.clone();
    }
}
