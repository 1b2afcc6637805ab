/*
 * Sets GS1 DataBar Omnidirectional as a GtinBarcode, with GtinBarcode's digit and length rules, a
 * size of 96 by 33 dots per column module, and symbology type 0x00.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;

import org.jetbrains.annotations.NotNull;

/**
 * GS1 DataBar Omnidirectional バーコードクラス。
 */
public final class Gs1DataBarOmnidirectional extends GtinBarcode
{
    /**
     * コンストラクタ。
     *
     * @param content バーコードの内容。
     * @param areaLimit 指定された印字領域。
     * @param printerLimit プリンタの印刷可能な大きさ。
     * @param numberOfColumns カラムモジュール数。
     * @param conversion バイナリ生成モード。
     * @throws PosException 入力内容が非対応。
     */
    public Gs1DataBarOmnidirectional(@NonNull final String content,
                                     @NonNull final Size areaLimit,
                                     @NonNull final Size printerLimit,
                                     final byte numberOfColumns,
                                     @NonNull final BinaryConversion conversion) throws PosException
    {
        super(content, areaLimit, printerLimit, numberOfColumns, conversion);
    }

    @Override
    @NotNull
    Measure measure(@NonNull final byte[] data,
                    final byte numberOfColumns,
                    final byte numberOfLines,
                    final byte numberOfRows) throws PosException
    {
        // Width and height both scale with the column count and the line count is unused; 2
        // columns give 192 by 66 dots, and selectLayout grows the count while this still fits.
        final int width = 96 * numberOfColumns;
        final int height = 33 * numberOfColumns;
        // The row count is passed through unchanged, to be written as the Rows option.
        return new Measure(numberOfRows, new Size(width, height));
    }

    @Override
    byte getSymbolType()
    {
        return 0x00;
    }

    @NonNull
    @Override
    public String getName()
    {
        return "GS1 DataBar Omnidirectional";
    }
}
