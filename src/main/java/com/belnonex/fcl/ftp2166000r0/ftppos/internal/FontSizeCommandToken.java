package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

/**
 * FontSize token whose byte data is the font size command, with a Size kept next to it.
 */
public final class FontSizeCommandToken extends CommandToken {

    @NonNull
    final Size size;

    FontSizeCommandToken(@NonNull byte[] data, @NonNull final Size size) {
        super(CommandTokenType.FontSize, data, ErrorCode.Success);
        this.size = size;
    }

}
