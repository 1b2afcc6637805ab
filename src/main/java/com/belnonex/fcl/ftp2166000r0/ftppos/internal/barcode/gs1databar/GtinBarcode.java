/*
 * Shared base for the GTIN-style DataBar symbols. It accepts only 13 or 14 bytes of ASCII digits
 * and always sends 0 as the row count.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

/**
 * サブクラスに GTIN バーコードの共通的な処理を提供します。
 */
abstract class GtinBarcode extends BaseGs1DataBar
{
    GtinBarcode(@NonNull final String content,
                @NonNull final Size areaLimit,
                @NonNull final Size printerLimit,
                final byte numberOfColumns,
                @NonNull final BinaryConversion conversion) throws PosException
    {
        // Passes 0 as the row count, which ends up as the Rows option byte.
        super(content, areaLimit, printerLimit, numberOfColumns, (byte) 0, conversion);
    }

    @Override
    final void validateLength(@NonNull final byte[] data) throws PosException
    {
        // This length check is final, but subclasses may tighten validateContent, and they can
        // rely on data having 13 or 14 bytes.
        if (data.length < 13 || data.length > 14)
        {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void validateContent(@NonNull final byte[] data) throws PosException
    {
        for (final byte value : data)
        {
            // Any byte outside '0' to '9' fails, including the negative bytes of multi-byte UTF-8
            // characters.
            if (value < '0' || value > '9')
            {
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }
}
