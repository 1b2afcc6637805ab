/*
 * Sets GS1 DataBar Stacked as a GtinBarcode, with GtinBarcode's digit and length rules and
 * symbology type 0x02. Its height grows with both the column count and the line count.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;

import org.jetbrains.annotations.NotNull;

/**
 * GS1 DataBar Stacked バーコードクラス。
 */
public final class Gs1DataBarStacked extends GtinBarcode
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
    public Gs1DataBarStacked(@NonNull final String content,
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
        final int width = 50 * numberOfColumns;
        // The height works out to columns times (12 + lines); with the single line that
        // BaseGs1DataBar always passes, 4 columns give 200 by 52 dots.
        final int height = (numberOfColumns * 5 +
                            numberOfColumns * numberOfLines +
                            numberOfColumns * 7);
        // The row count is passed through unchanged, to be written as the Rows option.
        return new Measure(numberOfRows, new Size(width, height));
    }

    @Override
    byte getSymbolType()
    {
        return 0x02;
    }

    @NonNull
    @Override
    public String getName()
    {
        return "GS1 DataBar Stacked";
    }
}
