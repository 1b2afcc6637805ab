package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

/**
 * FontSize token whose byte data is the font address, with a Size kept next to it.
 */
public final class FontSizeCommandToken extends CommandToken {

    @NonNull
    final Size size;

    FontSizeCommandToken(@NonNull byte[] fontAddress, @NonNull final Size size) {
        super(CommandTokenType.FontSize, fontAddress, ErrorCode.Success);
        this.size = size;
    }

}
