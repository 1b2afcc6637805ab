package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

final class DataCommandToken extends CommandToken {
    @NonNull
    private final byte[] data2;

    DataCommandToken(@NonNull byte[] data, @NonNull byte[] data2){
        super(CommandTokenType.Data, data, ErrorCode.Success);
        this.data2 = data2;
    }

    byte[] getData2() {
        // A copy is returned, so callers cannot change the stored bytes.
        return data2.clone();
    }
}
