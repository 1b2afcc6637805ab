/*
 * Validates Code39 input and computes its width and length. checkBarcodeData restricts the
 * character set, checkDataLength rejects empty input, and both computations count two characters
 * beyond the data.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

public final class Code39 extends Base1DBarcode {

    public Code39(@NonNull final String data, @NonNull final Size size, final int characterAlignment,
                  @NonNull final BinaryConversion binaryConversion) throws PosException {
        super(data, size, characterAlignment, binaryConversion);
    }

    @Override
    void checkBarcodeData(@NonNull final byte[] data) throws PosException {
        for (final byte value : data) {
            if (((byte) '0') <= value && value <= ((byte) '9') ||
                    ((byte) 'A') <= value && value <= ((byte) 'Z') || value == (byte) ' ' ||
                    value == (byte) '+' || ((byte) '$') <= value && value <= ((byte) '%') ||
                    ((byte) '-') <= value && value <= ((byte) '/')) {
                // 0-9, A-Z, スペース, +, $, %, -, . / は可
            } else {
                // それ以外は現状不可
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }

    @Override
    void checkDataLength(@NonNull final byte[] data) throws PosException {
        if (data.length == 0) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    int computeModules(@NonNull byte[] data, int xMag, int yMag) throws PosException {
        // Each of the data.length + 2 characters costs 6 xMag + 3 yMag, and each of the
        // data.length + 1 gaps between them costs one xMag; e.g. "AB" with xMag 2, yMag 3 gives
        // 21*4 + 3*2 = 90.
        return (xMag * 6 + yMag * 3) * (data.length + 2) + (data.length + 1) * xMag;
    }

    @Override
    int computeLength(@NonNull byte[] data) throws PosException {
        // Two characters beyond the input, the same extra two that computeModules counts.
        return data.length + 2;
    }

    @Override
    byte getBarcodeType() {
        return (byte) 'E';
    }

    @Override
    @NonNull
    public String getName() {
        return "Code39";
    }
}
