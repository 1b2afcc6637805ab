package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.MutableByteArray;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Utility;

import java.nio.charset.StandardCharsets;

/**
 * バーコード共通クラス
 */
public abstract class Base1DBarcode extends BaseBarcode {


    /**
     * バーの高さ
     */
    private final byte barHeight;

    /**
     * バーコードウィドウ
     */
    private final byte barWidth;

    /**
     * 印字サイズ
     */
    @NonNull
    private final Size size;

    /**
     * フォントサイズ
     */
    @NonNull
    private final FontSize fontSize;

    /**
     * バーコードモード
     */
    private final static byte defaultBarcodeMode = 3;

    /**
     * プリンターが解釈可能な形式で
     * 印刷内容が格納されたbyte列
     */
    @NonNull
    private final byte[] printerCommand;

    /**
     * コンストラクタ
     * @param printData 印刷対象文字列
     * @param size Size
     * @param characterAlignment 文字表示位置
     * @param binaryConversion バイナリ変換
     * @throws PosException バーコードが仕様外の場合
     */
    public Base1DBarcode(@NonNull String printData, @NonNull Size size,
                  int characterAlignment, @NonNull BinaryConversion binaryConversion) throws PosException {
        // Data is encoded as US-ASCII unless a Nibble or Decimal conversion is given.
        byte[] checkBarcodeData = convertToBytes(printData,
                StandardCharsets.US_ASCII, binaryConversion);

        // A copy is passed so subclass checks cannot change the bytes later used for sizing and
        // the command.
        validateData(checkBarcodeData.clone());

        // Height is cast to a byte, so values above 255 wrap.
        this.barHeight = (byte)size.getHeight();
        barWidth = findBarWidth(checkBarcodeData, size);
        // The wide bar is always three times the narrow one, as in findBarWidth.
        int width = computeModules(checkBarcodeData,barWidth , 3 * barWidth);
        int length = computeLength(checkBarcodeData);
        fontSize = selectFontSize(characterAlignment, width, length);
        // Widens to fit the human-readable text: e.g. 10 characters in Ank12x24 need at least 120
        // dots.
        width = Base1DBarcode.adjustWidth(width, fontSize, length, size);
        // Text above or below the bars adds the font height to the total height.
        int height = Base1DBarcode.adjustHeight(size.getHeight(), characterAlignment, fontSize);
        this.size = new Size(width, height);

        printerCommand = buildCommand(checkBarcodeData, characterAlignment);

    }

    /**
     * @param width キャラクター幅
     * @param fontSize バーコード文字フォントサイズ
     * @param length バーコードの長さ
     * @param size バーコードのサイズ
     * @return バーコードの幅
     * @throws PosException バーコードのサイズをはみ出してい場合
     */
    private static int adjustWidth(int width, @NonNull FontSize fontSize, int length, @NonNull Size size) throws PosException {
        int min = length * fontSize.getSize().getWidth();
        if (width >= min) {
            return width;
        }

        // 指定されたサイズより必要な幅の方が大きい場合には
        // 例外
        if (size.getWidth() < min) {
            // Throws only when the text does not fit the requested width either; otherwise the
            // text width is used.
            Utility.raiseIllegalException();
        }

        return min;
    }

    /**
     * @param height バーコードのサイズの高さ
     * @param printCharPos 文字表示位置
     * @param fontSize バーコード文字フォントサイズ
     * @return バーコードの高さ
     */
    private static int adjustHeight(int height, int printCharPos, @NonNull FontSize fontSize) {
        switch (printCharPos) {
            case -13:
                // Alignment -13 adds 2 extra dots over -12, matching the two text-position codes
                // in buildCommand.
                return height + fontSize.size.getHeight() + 2;
            case -12:
                return height + fontSize.size.getHeight();
            default:
                return height;
        }
    }

    /**
     * 入力チェック
     * @param output 出力文字列パラメータ
     * @throws PosException パラメーター異常時に発生
     */
    private void validateData(@NonNull byte[] output) throws PosException {
        checkBarcodeData(output);
        checkDataLength(output);
    }

    /**
     * 入力チェック 最低桁数と最大桁数と指定に問題がないかを判定
     * @param output 出力文字列パラメータ
     * @throws PosException パラメーター異常時に発生
     */
    abstract void checkBarcodeData(@NonNull byte[] output) throws PosException;

    /**
     * 文字列長さのチェック
     * @param output 出力文字列パラメータ
     * @throws PosException パラメーター異常時に発生
     */
    abstract void checkDataLength(@NonNull byte[] output) throws PosException;

    /**
     * バーコードタイプを取得して、バーコードタイプ番号取得
     * 各クラスがそれぞれバーコードタイプを持ち、実装を行う。
     * @return バーコードタイプ番号
     */
    abstract byte getBarcodeType();

    /**
     * printData をバーコードプリンタ印字用の buffer に変換する
     * @param outputBuffer バーコードデータ
     * @param characterAlignment 文字表示位置
     * @return 印字情報 buffer
     */
    @NonNull
    private byte[] buildCommand(@NonNull byte[] outputBuffer, int characterAlignment) {
        MutableByteArray bytes = new MutableByteArray();

        // 文字表示位置の設定
        bytes.add((byte) 0x1D);
        bytes.add((byte) 0x48);

        // Unknown alignments leave the GS H command without its parameter byte.
        switch (characterAlignment) {
            case -13:
                bytes.add((byte) 0x02);
                break;
            case -12:
                bytes.add((byte) 0x01);
                break;
            case -11:
                bytes.add((byte) 0x00);
                break;
            default:
                break;
        }

        bytes.add((byte) 0x1D);
        bytes.add((byte) 0x65);
        bytes.add((byte) 0x01);
        bytes.add((byte) defaultBarcodeMode);

        bytes.add((byte) 0x1D);
        bytes.add((byte) 0x77);
        bytes.add((byte) barWidth);

        bytes.add((byte) 0x1D);
        bytes.add((byte) 0x66);
        bytes.add(fontSize.getCode());

        bytes.add((byte) 0x1D);
        bytes.add((byte) 0x68);
        bytes.add((byte) barHeight);

        bytes.add((byte) 0x1D);
        bytes.add((byte) 0x6B);
        byte barcodeType = getBarcodeType();
        bytes.add(barcodeType);
        // Length is written as one byte, so data over 255 bytes wraps; checkDataLength must keep
        // data shorter.
        bytes.add((byte) outputBuffer.length);
        bytes.add(outputBuffer);

        return bytes.getBinary();
    }

    /**
     * 指定したデータが印字可能なモジュール幅を選択する
     * @param output 印刷データ
     * @param size 印字サイズ
     * @return 印字可能なモジュール幅
     * @throws PosException 印字が不可能な場合
     */
    private byte findBarWidth(@NonNull byte[] output, @NonNull Size size) throws PosException {
        // 各バーでの長さに有効なものを選択する
        // (Dynamic Length)
        // モジュール幅を1からインクリメントしたときに
        // 指定された幅を超えるものになるまでループする

        for (int i = 1; i <= 7; i++) {
            // 細い線の幅,太い線の幅をバーモジュールで設定
            int totalWidth = computeModules(output, i, i * 3);
            // 幅を超えない最大のモジュール幅を選択する
            if (totalWidth > size.getWidth()) {
                // Picks the widest module of 1 to 7 that still fits; if even width 1 is too wide,
                // the data cannot be printed.
                if (i != 1) {
                    return (byte)(i - 1);
                }
                throw new PosException(ErrorCode.Illegal);
            }
        }

        // All seven module widths fit, so the largest is used.
        return 7;
    }

    /**
     * 指定したデータと指定したモジュール幅でのバーコードのモジュール数を得る
     * @param output 印刷データ
     * @param narrowBarModuleWidth 細い線の幅
     * @param wideBarModuleWidth 太い線の幅
     * @return バーコードのモジュール数
     * @throws PosException 異常時に発生
     */
    abstract int computeModules(@NonNull byte[] output, int narrowBarModuleWidth, int wideBarModuleWidth) throws PosException;

    /**
     * バーコード印字の文字情報のエンコードモード
      * @param characterAlignment 文字表示位置
     * @param modules キャラクター幅
     * @param length バーコードのサイズ
     * @return FontSize
     */
    @NonNull
    private static FontSize selectFontSize(int characterAlignment, int modules, int length){
        // 文字情報のエンコードモード

        if (characterAlignment == -11) {
            // バーコードの文字を印字しない場合
            return FontSize.None;
        } else if (modules > length * 24) {
            // Picks the biggest font whose per-character width fits: over 24 dots per character
            // gives 24x40, e.g. 250 modules for 10 characters.
            return FontSize.Ank24x40;
        } else if (modules > length * 12) {
            return FontSize.Ank12x24;
        }

        return FontSize.Ank8x16;
    }


    /**
     * バーコードのサイズを計算して取得
     * @param output バーコードの印字データ
     * @return バーコードの長さ
     * @throws PosException 異常時に発生
     */
    abstract int computeLength(@NonNull byte[] output) throws PosException;

    /**
     * プリンターコマンドの取得
     * @return プリンターコマンド
     */
    @Override
    @NonNull
    public final byte[] getPrinterCommand() {
        return printerCommand.clone();
    }

    /**
     * バーコードサイズの取得
     * @return バーコードサイズ
     */
    @Override
    @NonNull
    public final Size getSize() {
        return size;
    }

    /**
     * 文字情報のエンコードモード
     * 初期値は8 x 16
     */
    enum FontSize {
        /** バーコードの文字を印字しない場合 */
        None((byte) 0x00, new Size(0, 0)),
        /** 8 x 16 ドット */
        Ank8x16((byte) 0x00, new Size(8, 16)),
        /** 12 x 24 ドット */
        Ank12x24((byte) 0x01, new Size(12, 24)),
        /** 24 x 40 ドット */
        Ank24x40((byte) 0x04, new Size(24, 40));

        private final byte code;
        @NonNull private final Size size;


        /**
         * コンストラクタ
         *
         * @param code コード
         * @param size サイズ
         */
        FontSize(byte code, @NonNull Size size) {
            this.code = code;
            this.size = size;
        }

        /**
         * コードの取得
         *
         * @return コード
         */
        public byte getCode() {
            return code;
        }

        /**
         * サイズの取得
         *
         * @return サイズ
         */
        @NonNull
        public Size getSize() {
            return size;
        }
    }
}
