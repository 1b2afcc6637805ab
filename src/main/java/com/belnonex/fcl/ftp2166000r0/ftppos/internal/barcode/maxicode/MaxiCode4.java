/*
 * Validates input for the mode-4 MaxiCode command, which has no fixed fields: 1 to 80 bytes, none
 * of them zero, with mode byte 0x02 sent as the fourth command byte.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

public final class MaxiCode4 extends BaseMaxiCode {
    @Override
    byte getMode() { return (byte) 0x02; }

    @Override
    void validateLength(@NonNull byte[] data) throws PosException {
        // An empty conversion result is rejected here, before the base class builds a command.
        if (data.length == 0) {
            throw new PosException(ErrorCode.Illegal);
        }
        if (data.length > 80) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void validateData(@NonNull byte[] data) throws PosException {
        // A single zero byte anywhere, even one at the end, rejects the whole input.
        for (byte character : data) {
            if (character == 0) {
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }

    public MaxiCode4(
            @NonNull String text,
            @NonNull Size size,
            @NonNull BinaryConversion binaryConversion) throws PosException {
        super(text, size, binaryConversion);
    }

    @Override
    @NonNull
    public String getName() {
        return "MaxiCode Mode 4";
    }
}
