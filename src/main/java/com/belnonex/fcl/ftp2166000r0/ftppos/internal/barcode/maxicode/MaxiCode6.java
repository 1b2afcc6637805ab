/*
 * Validates input for the mode-6 MaxiCode command with the same rules as mode 4, 1 to 80 bytes and
 * no zero byte, differing only in the mode byte 0x04 placed fourth in the command.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

public final class MaxiCode6 extends BaseMaxiCode {
    @Override
    byte getMode() { return (byte) 0x04; }

    @Override
    void validateLength(@NonNull byte[] data) throws PosException {
        // Zero-length data is refused before any content is scanned.
        if (data.length == 0) {
            throw new PosException(ErrorCode.Illegal);
        }
        if (data.length > 80) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void validateData(@NonNull byte[] data) throws PosException {
        // Every byte is scanned and the first zero byte throws, so 80 nonzero bytes pass.
        for (byte character : data) {
            if (character == 0) {
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }

    public MaxiCode6(
            @NonNull String text,
            @NonNull Size size,
            @NonNull BinaryConversion binaryConversion) throws PosException {
        super(text, size, binaryConversion);
    }

    @Override
    @NonNull
    public String getName() {
        return "MaxiCode Mode 6";
    }
}
