package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

/**
 * UPC-E
 */
public final class UpcE extends Base1DBarcode {
    /**
     * UPC-E
     *
     * @param barcodeData      バーコードデータ
     * @param size             印刷する領域のサイズ
     * @param characterAlignment 文字表示位置
     * @param conv             文字コードをバイナリデータに変換する
     */
    public UpcE(@NonNull String barcodeData, @NonNull Size size, int characterAlignment, @NonNull BinaryConversion conv)
            throws PosException {
        super(barcodeData, size, characterAlignment, conv);
    }

    @Override
    @NonNull
    public String getName() {
        return "UPC-E";
    }

    /**
     * Checks the length of the barcode data for this barcode type.
     *
     * @param converted バーコードデータ
     */
    @Override
    void checkBarcodeData(final @NonNull byte[] converted) throws PosException {
        // Accepts 11 or 12 bytes; only the first 11 are examined by checkDataLength.
        if (converted.length < 11 || converted.length > 12) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * Checks whether the barcode data can be represented in UPC-E form.
     *
     * @param converted バーコードデータ
     */
    @Override
    void checkDataLength(final @NonNull byte[] converted) throws PosException {
        // Only data starting with '0' is accepted; any other first digit is rejected.
        if (converted[0] == (byte) '0') {
            // Each branch accepts one pattern of zeros in the middle digits; the matching branches
            // are empty on purpose and only the final else throws.
            if (converted[3] == (byte) '0' &&
                    converted[4] == (byte) '0' &&
                    converted[5] == (byte) '0' &&
                    converted[6] == (byte) '0' &&
                    converted[7] == (byte) '0') {
            } else if (converted[3] == (byte) '1' &&
                    converted[4] == (byte) '0' &&
                    converted[5] == (byte) '0' &&
                    converted[6] == (byte) '0' &&
                    converted[7] == (byte) '0') {
            } else if (converted[3] == (byte) '2' &&
                    converted[4] == (byte) '0' &&
                    converted[5] == (byte) '0' &&
                    converted[6] == (byte) '0' &&
                    converted[7] == (byte) '0') {
            } else if (converted[3] >= (byte) '3' && converted[3] <= (byte) '9' &&
                    converted[4] == (byte) '0' &&
                    converted[5] == (byte) '0' &&
                    converted[6] == (byte) '0' &&
                    converted[7] == (byte) '0' &&
                    converted[8] == (byte) '0') {
            } else if (converted[4] >= (byte) '1' && converted[4] <= (byte) '9' &&
                    converted[5] == (byte) '0' &&
                    converted[6] == (byte) '0' &&
                    converted[7] == (byte) '0' &&
                    converted[8] == (byte) '0' &&
                    converted[9] == (byte) '0') {
            } else if (converted[5] >= (byte) '1' && converted[5] <= (byte) '9' &&
                    converted[6] == (byte) '0' &&
                    converted[7] == (byte) '0' &&
                    converted[8] == (byte) '0' &&
                    converted[9] == (byte) '0' &&
                    converted[10] >= (byte) '5' && converted[10] <= (byte) '9') {
            } else {
                throw new PosException(ErrorCode.Illegal);
            }
        } else {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * バーコードの幅を計算
     *
     * @param barcodeData バーコードデータ
     * @param size        ドットサイズ
     * @param inputSize   印字可能サイズ
     * @return サイズ
     */
    @Override
    int computeModules(@NonNull final byte[] barcodeData, final int size, int inputSize) throws PosException {
        // A UPC-E symbol is always 51 modules wide, so the width depends only on the dot size.
        return size * 51;
    }


    /**
     * Returns the binary length of the specified barcode.
     *
     * @param data バーコードデータ
     * @return the binary length
     */
    @Override
    int computeLength(@NonNull final byte[] data) {
        // The length sent is always 8, whatever the 11 or 12 input digits were.
        return 8;
    }

    /**
     * Returns the type of this barcode.
     *
     * @return the type of this barcode
     */
    @Override
    byte getBarcodeType() {
        return 66;
    }
}
