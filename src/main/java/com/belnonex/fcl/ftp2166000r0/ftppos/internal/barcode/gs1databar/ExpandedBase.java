package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

/**
 * サブクラスに GS1 DataBar Expanded 系バーコードの共通的な処理を提供します。
 * numberOfRows は 1 行あたりのセグメント数です。
 */
abstract class ExpandedBase extends BaseGs1DataBar
{
    /**
     * Counted in bytes of the data passed to validateLength.
     */
    private static final int maxNumeric = 74;

    private static final int maxAlphanumeric = 41;

    // GS1 の AI 値に使える記号
    private static final String punctuation = "!\"%&'()*+,-./:;<=>?_ ";

    ExpandedBase(@NonNull final String content,
                 @NonNull final Size areaLimit,
                 @NonNull final Size printerLimit,
                 final byte numberOfColumns,
                 final byte numberOfRows,
                 @NonNull final BinaryConversion conversion) throws PosException
    {
        super(content, areaLimit, printerLimit, numberOfColumns, numberOfRows, conversion);
    }

    private static boolean isDigit(final byte value)
    {
        return value >= '0' && value <= '9';
    }

    @Override
    final void validateLength(@NonNull final byte[] data) throws PosException
    {
        boolean numeric = true;
        for (final byte value : data)
        {
            // The data counts as numeric only if every byte is a digit; one other byte switches to
            // the 41 limit.
            numeric &= isDigit(value);
        }
        // Example: 74 digits pass, but 42 bytes with one letter among them fail.
        if (data.length == 0 || data.length > (numeric ? maxNumeric : maxAlphanumeric))
        {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    final void validateContent(@NonNull final byte[] data) throws PosException
    {
        for (final byte value : data)
        {
            // Multibyte UTF-8 bytes are negative and fail every test.
            if (!isDigit(value) && !(value >= 'A' && value <= 'Z') && !(value >= 'a' && value <= 'z')
                && (value < 0 || punctuation.indexOf(value) < 0))
            {
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }

    @NonNull
    @Override
    final Measure measure(@NonNull final byte[] data,
                          final byte numberOfColumns,
                          final byte numberOfLines,
                          final byte numberOfRows)
    {
        // Bits after the 5 header bits: a digit takes 3.5, an upper-case letter 5, anything else 7.
        int halfBits = 10;
        for (final byte value : data)
        {
            // Example: "12AB" gives 10 + 7 + 7 + 10 + 10 = 44 half bits.
            halfBits += isDigit(value) ? 7 : (value >= 'A' && value <= 'Z') ? 10 : 14;
        }
        // 12 bits to a data character, plus the check character.
        final int characters = (halfBits + 23) / 24 + 1;
        // Segments in a full row, or fewer when the whole symbol fits in one row. Example: 44 half
        // bits give (44 + 23) / 24 + 1 = 3 characters.
        final int perRow = Math.min(characters, numberOfRows);
        // Example: 3 characters at 2 segments per row give 2 rows.
        final int rows = (characters + numberOfRows - 1) / numberOfRows;
        // Example: 2 segments per row give 17 × 2 + 15 × 1 + 4 = 53, times numberOfColumns.
        final int width = (17 * perRow + 15 * ((perRow + 1) / 2) + 4) * numberOfColumns;
        // Example: 2 rows give 34 × 2 + 3 = 71, times numberOfColumns.
        final int height = (34 * rows + 3 * (rows - 1)) * numberOfColumns;
        return new Measure(numberOfRows, new Size(width, height));
    }

    @Override
    final byte getSymbolType()
    {
        // Final, so every Expanded subclass reports the same symbol type.
        return 0x05;
    }
}
