/*
 * Sets the GS1 DataBar Limited rules on top of GtinBarcode's 13-to-14-digit check: the first byte
 * must be at most '1'. Its size is 74 by 10 dots per column module. It sends symbology type 0x04.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * GS1 DataBar Limited バーコードクラス。
 */
public final class Gs1DataBarLimited extends GtinBarcode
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
    public Gs1DataBarLimited(@NonNull final String content,
                             @NonNull final Size areaLimit,
                             @NonNull final Size printerLimit,
                             final byte numberOfColumns,
                             @NonNull final BinaryConversion conversion) throws PosException
    {
        super(content, areaLimit, printerLimit, numberOfColumns, conversion);
    }

    @Override
    void validateContent(@NonNull final byte[] data) throws PosException
    {
        // Because GtinBarcode checks the length first, data[0] always exists here. Bytes up to
        // 0x31 pass this test, and the digit check in super then narrows the first byte to '0' or
        // '1'; a leading '2' fails here.
        if (data[0] <= 0x31)
        {
            super.validateContent(data);
        }
        else
        {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    @NotNull
    Measure measure(@NonNull final byte[] data,
                    final byte numberOfColumns,
                    final byte numberOfLines,
                    final byte numberOfRows) throws PosException
    {
        // Both dimensions scale with the column count, and the line count is ignored; 3 columns
        // give 222 by 30 dots.
        final int width = 74 * numberOfColumns;
        final int height = 10 * numberOfColumns;
        // The row count is passed through unchanged into the command's Rows option.
        return new Measure(numberOfRows, new Size(width, height));
    }

    @Override
    byte getSymbolType()
    {
        return 0x04;
    }

    @NonNull
    @Override
    public String getName()
    {
        return "GS1 DataBar Limited";
    }
}
