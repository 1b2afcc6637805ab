/*
 * Validates EAN-13 input and reports a size that does not depend on the data. checkBarcodeData
 * accepts only 12 or 13 bytes and checkDataLength only ASCII digits. Width and length are fixed
 * constants.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

public final class Ean13 extends Base1DBarcode {

    public Ean13(@NonNull final String data, @NonNull final Size size, final int characterAlignment,
                 @NonNull final BinaryConversion binaryConversion) throws PosException {
        super(data, size, characterAlignment, binaryConversion);
    }

    @Override
    void checkBarcodeData(@NonNull final byte[] data) throws PosException {
        // Both 12 and 13 bytes pass, so a value with or without a final thirteenth digit is
        // accepted here.
        if (data.length < 12 || 13 < data.length) {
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
        // The width is a fixed 95 modules scaled by xMag, and yMag is unused; e.g. xMag 2 gives
        // 190.
        return xMag * 95;
    }

    @Override
    int computeLength(@NonNull byte[] data) throws PosException {
        // Reports 13 even when only 12 digits were supplied.
        return 13;
    }

    @Override
    byte getBarcodeType() {
        return (byte) 'C';
    }

    @Override
    @NonNull
    public String getName() {
        return "EAN13";
    }
}
