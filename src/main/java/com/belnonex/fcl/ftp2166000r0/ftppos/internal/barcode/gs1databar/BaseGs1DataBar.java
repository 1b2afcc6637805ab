/*
 * Builds the printer command and printed size for a GS1 DataBar symbol, both computed once in the
 * constructor and then only read. The content is turned into UTF-8 bytes and checked by the
 * subclass's length and content rules. selectLayout then picks a column-module count, either the
 * caller's or the largest one that fits, using each subclass's measure formula. buildCommand then
 * wraps the data with that layout in a two-part byte sequence. Subclasses supply the validation,
 * the size formula and the symbology type byte.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.MutableByteArray;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.BaseBarcode;

import java.nio.charset.StandardCharsets;

/**
 * GS1DataBar バーコード基底クラス。
 */
public abstract class BaseGs1DataBar extends BaseBarcode
{
    /**
     * Together with maxModules, this bounds the automatic column search in selectLayout, which
     * tries 1 through 32 in ascending order.
     */
    private static final int minModules = 1;

    private static final int maxModules = 32;

    /**
     * Upper limit, checked against computeImageBytes, for the symbol stored as a 1-bit-per-dot
     * image; a 576-dot-wide symbol uses 72 bytes per row, so it can be at most 910 dots tall.
     */
    private static final int maxBytes = 65536;

    private static final byte mode = 0x01;

    /**
     * Width and height of the chosen layout, which getSize returns.
     */
    @NonNull
    private final Size size;

    /**
     * Complete command bytes built once here and handed out by getPrinterCommand.
     */
    @NonNull
    private final byte[] printerCommand;

    /**
     * コンストラクタ。
     *
     * @param content バーコードの内容。
     * @param areaLimit 指定された印字領域。
     * @param printerLimit プリンタの印刷可能な大きさ。
     * @param numberOfColumns カラムモジュール数。
     * @param numberOfRows 行数。
     * @param conversion バイナリ生成モード。
     * @throws PosException 入力内容が非対応。
     */
    BaseGs1DataBar(@NonNull final String content,
                   @NonNull final Size areaLimit,
                   @NonNull final Size printerLimit,
                   final byte numberOfColumns,
                   final byte numberOfRows,
                   @NonNull final BinaryConversion conversion) throws PosException
    {
        // The conversion mode decides how the string becomes bytes, and every later check and the
        // Data Size field work on these bytes, not on characters.
        final byte[] data = convertToBytes(content, StandardCharsets.UTF_8, conversion);
        // Length is checked before content, so content checks such as the one in Gs1DataBarLimited
        // can read data[0] without a bounds check.
        validateLength(data);
        validateContent(data);

        // The line count is fixed at 1 here; the stacked subclasses add it into their height
        // formulas.
        final Layout layout = selectLayout(data, numberOfColumns, (byte) 1, numberOfRows, areaLimit, printerLimit);
        this.size = layout.dimensions;
        // The byte 1 passed here is what goes into the Mode option of the command.
        this.printerCommand = buildCommand(data, (byte) 1, layout);
    }

    /**
     * Returns the column count and its measured size, rejecting any layout that is wider than the
     * area or printer, taller than the printer, or larger than maxBytes as an image.
     */
    @NonNull
    private Layout selectLayout(@NonNull final byte[] data,
                                final byte numberOfColumns,
                                final byte numberOfLines,
                                final byte numberOfRows,
                                @NonNull final Size areaLimit,
                                @NonNull final Size printerLimit) throws PosException
    {
        // A positive count is used as given; zero or a negative count starts the automatic search.
        if (numberOfColumns > 0)
        {
            final Measure dimensions = measure(data, numberOfColumns, numberOfLines, numberOfRows);

            if (dimensions.dimensions.getWidth() <= areaLimit.getWidth() &&
                dimensions.dimensions.getWidth() <= printerLimit.getWidth() &&
                dimensions.dimensions.getHeight() <= printerLimit.getHeight() &&
                computeImageBytes(dimensions.dimensions.getWidth(),
                                  dimensions.dimensions.getHeight()) <= maxBytes)
            {
                return new Layout(numberOfColumns, dimensions);
            }
            // A caller-chosen size that does not fit fails outright; there is no fallback to a
            // smaller size.
            throw new PosException(ErrorCode.Illegal, "指定したモジュールサイズでは印刷できない");
        }
        else
        {
            byte lastValidColumns = 0;
            // Tries growing sizes and keeps the last one that fits; for example, Omnidirectional
            // (96 dots per column) in a 576-dot area fits at 6 columns (576) and fails at 7 (672),
            // so it picks 6.
            for (byte columns = minModules; columns <= maxModules; columns++)
            {
                final Measure dimensions = measure(data, columns, numberOfLines, numberOfRows);

                if (dimensions.dimensions.getWidth() <= areaLimit.getWidth() &&
                    dimensions.dimensions.getWidth() <= printerLimit.getWidth() &&
                    dimensions.dimensions.getHeight() <= printerLimit.getHeight() &&
                    computeImageBytes(dimensions.dimensions.getWidth(),
                                      dimensions.dimensions.getHeight()) <= maxBytes)
                {
                    lastValidColumns = columns;
                }
                else
                {
                    // Stops at the first failure, because in the shown subclasses width and height
                    // only grow with the column count.
                    break;
                }
            }
            if (lastValidColumns != 0)
            {
                // The loop keeps only the count, so the winning size is measured again to build
                // the Layout.
                final Measure dimensions = measure(data, lastValidColumns, numberOfLines, numberOfRows);
                return new Layout(lastValidColumns, dimensions);
            }
            // Reached when even one column module does not fit.
            throw new PosException(ErrorCode.Illegal, "最小サイズでも収まらないのでエラー");
        }
    }

    /**
     * 1 ドット 1 ビットのイメージとしたときのバイト数を求める。
     *
     * @param width 横幅。
     * @param height 縦幅。
     * @return バイト数。
     */
    private static int computeImageBytes(final int width, final int height)
    {
        // Rounds each row up to whole bytes, so a 74 by 10 symbol takes (74 + 7) / 8 = 10 bytes
        // per row, 100 bytes in all.
        return (width + 7) / 8 * height;
    }

    @NonNull
    private byte[] buildCommand(@NonNull final byte[] data,
                                final byte mode,
                                @NonNull final Layout layout)
    {
        // The fixed parts add up to 15 bytes, so 20 bytes of spare capacity cover them plus the
        // data.
        final MutableByteArray command = new MutableByteArray(data.length + 20);
        // The first block, a 4-byte header followed by four option bytes, sets the options; the
        // second block, starting at Print Start, carries the symbol data.
        command.add((byte) 0x1D);
        command.add((byte) 0x6B);
        command.add((byte) 0x84);
        command.add((byte) 0x10);
        // Option (Width Multiplier)
        command.add(layout.columns);
        // Option (Mode)
        command.add(mode);
        // Option (Rows)
        command.add(layout.rowCount);
        // Option (XDMIN)
        command.add((byte) 0);
        // Print Start
        command.add((byte) 0x1D);
        command.add((byte) 0x6B);
        command.add((byte) 0x84);
        // Symbology
        command.add((byte) 0);
        // Symbology Type
        command.add(getSymbolType());
        // Data Size
        command.add((byte) (data.length % 256));
        // The length goes low byte first, then high byte, so 14 bytes become 14, 0 and 300 bytes
        // become 44, 1.
        command.add((byte) (data.length / 256));
        // Data
        command.add(data);
        return command.getBinary();
    }

    /**
     * バーコードのデータ長を検証する。
     *
     * @param data バーコードのデータ。
     * @throws PosException 入力内容が非対応。
     */
    abstract void validateLength(@NonNull byte[] data) throws PosException;

    /**
     * バーコードのデータ内容を検証する。
     *
     * @param data バーコードのデータ。
     * @throws PosException 入力内容が非対応。
     */
    abstract void validateContent(@NonNull byte[] data) throws PosException;

    /**
     * バーコードイメージの大きさを求める。
     *
     * @param data バーコードのデータ。
     * @param numberOfColumns カラムモジュール数。
     * @param numberOfLines ライン数。
     * @param numberOfRows 行数。
     * @return バーコードシンボルの大きさ。
     * @throws PosException 入力内容が非対応。
     */
    @NonNull
    abstract Measure measure(@NonNull byte[] data,
                             final byte numberOfColumns,
                             final byte numberOfLines,
                             final byte numberOfRows) throws PosException;

    /**
     * プリンタで指定するバーコード種別。
     *
     * @return バーコード種別を表す byte 値。
     */
    abstract byte getSymbolType();

    /**
     * バーコード印刷用のバイナリデータを取得する。
     *
     * @return バイナリデータ。
     */
    @NonNull
    @Override
    public final byte[] getPrinterCommand()
    {
        // Each call returns the same array built by the constructor.
        return this.printerCommand;
    }

    /**
     * バーコードシンボルの実寸を取得する。
     *
     * @return 横幅と縦幅を表す {@link Size} インスタンス。
     */
    @NonNull
    @Override
    public final Size getSize()
    {
        return this.size;
    }

    static class Pair
    {
        final byte first;
        final byte second;

        Pair(final byte first, final byte second)
        {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Result of a subclass size formula: the row count passed through unchanged, plus the symbol
     * size in dots.
     */
    static class Measure
    {
        /**
         * Taken from the numberOfRows argument and sent as the Rows option; GtinBarcode passes 0.
         */
        final byte rowCount;

        @NonNull
        final Size dimensions;

        Measure(final byte numberOfRows, @NonNull final Size dimensions)
        {
            this.rowCount = numberOfRows;
            this.dimensions = dimensions;
        }
    }

    /**
     * The Measure that selectLayout chose, plus the column count that produced it, which is sent
     * as the Width Multiplier option.
     */
    static class Layout extends Measure
    {
        final byte columns;

        Layout(final byte numberOfColumns, @NonNull final Measure measure)
        {
            super(measure.rowCount, measure.dimensions);
            this.columns = numberOfColumns;
        }
    }
}
