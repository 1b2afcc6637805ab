/*
 * Validates ITF input and computes its width and length. checkBarcodeData requires a non-empty,
 * even byte count and checkDataLength only ASCII digits. Width grows linearly with the digit count
 * and length equals it.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

public final class Itf extends Base1DBarcode {

    public Itf(@NonNull final String data, @NonNull final Size size, final int characterAlignment,
               @NonNull final BinaryConversion binaryConversion) throws PosException {
        super(data, size, characterAlignment, binaryConversion);
    }

    @Override
    void checkBarcodeData(@NonNull final byte[] data) throws PosException {
        if (data.length == 0) {
            throw new PosException(ErrorCode.Illegal);
        }
        // Digits must come in pairs, so e.g. five digits are rejected while four pass.
        if (data.length % 2 != 0) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void checkDataLength(@NonNull final byte[] data) throws PosException {
        for (final byte value : data) {
            if (('0' <= value && value <= '9')) {
                // 0-9は可
            } else {
                // それ以外は現状不可
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }

    @Override
    int computeModules(@NonNull byte[] data, int xMag, int yMag) throws PosException {
        // Each digit costs 3 xMag + 2 yMag, plus a fixed 6 xMag + yMag; e.g. four digits with xMag
        // 2, yMag 3 give 12*4 + 15 = 63.
        return (xMag * 3 + yMag * 2) * data.length + (xMag * 6 + yMag);
    }

    @Override
    int computeLength(@NonNull byte[] data) throws PosException {
        // The length is the digit count, with nothing added.
        return data.length;
    }

    @Override
    byte getBarcodeType() {
        return (byte) 'F';
    }

    @Override
    @NonNull
    public String getName() {
        return "ITF";
    }
}
