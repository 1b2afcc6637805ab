package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

/**
 * UPC-A
 */
public final class UpcA extends Base1DBarcode {
    /**
     * UPC-A
     *
     * @param barcodeData      バーコードデータ
     * @param size             印刷する領域のサイズ
     * @param characterAlignment 文字表示位置
     * @param conv             文字コードをバイナリデータに変換する
     */
    public UpcA(@NonNull String barcodeData, @NonNull Size size, int characterAlignment, @NonNull BinaryConversion conv)
            throws PosException {
        super(barcodeData, size, characterAlignment, conv);
    }

    @Override
    @NonNull
    public String getName() {
        return "UPC-A";
    }

    /**
     * Checks the length of the barcode data for this barcode type.
     *
     * @param converted バーコードデータ
     */
    @Override
    void checkBarcodeData(@NonNull final byte[] converted) throws PosException {
        // Accepts 11 or 12 bytes; the digit check is done in checkDataLength.
        if (converted.length < 11 || converted.length > 12) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * Checks whether each character in the barcode data is a digit.
     *
     * @param converted バーコードデータ
     */
    @Override
    void checkDataLength(@NonNull byte[] converted) throws PosException{
        for (byte c : converted) {
            // Any byte outside '0' to '9' is rejected, including signs and spaces.
            if (c < (byte) '0' || c > (byte) '9') {
                throw new PosException(ErrorCode.Illegal);
            }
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
    int computeModules(@NonNull final byte[] barcodeData, final int size, final int inputSize) {
        // A UPC-A symbol is always 95 modules wide whatever the data, so the width is 95 times the
        // dot size.
        return 95 * size;
    }

    /**
     * Returns the binary length of the specified barcode.
     *
     * @param barcodeData バーコードデータ
     * @return the binary length
     */
    @Override
    int computeLength(@NonNull final byte[] barcodeData) {
        // The length sent is always 12, also when 11 digits were given.
        return 12;
    }

    /**
     * Returns the type of this barcode.
     *
     * @return the type of this barcode
     */
    @Override
    byte getBarcodeType() {
        return 65;
    }
}
