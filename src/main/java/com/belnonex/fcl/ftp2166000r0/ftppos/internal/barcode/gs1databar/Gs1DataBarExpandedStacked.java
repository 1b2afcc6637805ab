package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;

/**
 * GS1 DataBar Expanded Stacked バーコードクラス。
 */
public final class Gs1DataBarExpandedStacked extends ExpandedBase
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
    public Gs1DataBarExpandedStacked(@NonNull final String content,
                                     @NonNull final Size areaLimit,
                                     @NonNull final Size printerLimit,
                                     final byte numberOfColumns,
                                     @NonNull final BinaryConversion conversion) throws PosException
    {
        // Passes 2 as numberOfRows. It is the only thing that distinguishes this class's
        // parameters from Gs1DataBarExpanded.
        super(content, areaLimit, printerLimit, numberOfColumns, (byte) 2, conversion);
    }

    @NonNull
    @Override
    public String getName()
    {
        return "GS1 DataBar Expanded Stacked";
    }
}
