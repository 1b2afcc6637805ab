/*
 * Validates EAN-8 input and reports a size that does not depend on the data. checkBarcodeData
 * accepts only 7 or 8 bytes and checkDataLength only ASCII digits. Width and length are fixed
 * constants.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

public final class Ean8 extends Base1DBarcode {

    public Ean8(@NonNull final String data, @NonNull final Size size, final int characterAlignment,
                @NonNull final BinaryConversion binaryConversion) throws PosException {
        super(data, size, characterAlignment, binaryConversion);
    }

    @Override
    void checkBarcodeData(@NonNull final byte[] data) throws PosException {
        // Both 7 and 8 bytes pass, so a value with or without a final eighth digit is accepted
        // here.
        if (data.length < 7 || 8 < data.length) {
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
        // The width is a fixed 67 modules scaled by xMag, and yMag is unused; e.g. xMag 3 gives
        // 201.
        return xMag * 67;
    }

    @Override
    int computeLength(@NonNull byte[] data) throws PosException {
        // Reports 8 even when only 7 digits were supplied.
        return 8;
    }

    @Override
    byte getBarcodeType() {
        return (byte) 'D';
    }

    @Override
    @NonNull
    public String getName() {
        return "EAN8";
    }
}
