/*
 * Builds the printer command for a QR symbol from a string. The constructor converts the text to
 * bytes with the chosen charset and checks that it holds 1 to 2048 bytes. It then encodes the
 * bytes as one byte segment (UTF-8), one numeric segment (all digits), or a run of alphanumeric,
 * kanji and byte segments. Each path sums the bits of its segments and hands them to
 * selectVersion, which picks the version whose capacity interval for the error correction level
 * holds them; a bit count of zero means they do not fit. The version then fixes the printed width
 * through chooseSize, and buildCommand wraps the segment bytes; both results are fixed at
 * construction.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Debug;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.MutableByteArray;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Utility;

/**
 * QRコード
 */
public final class QrCode extends BaseBarcode {
    /** バージョンを表すビット数 */
    private static final int VERSION_BITS = 3;
    /** マスクを表すビット数 */
    private static final int MASK_BITS = 4;
    /** 印刷データ */
    @NonNull
    private final byte[] printerCommand;
    /** サイズ */
    @NonNull
    private final Size size;

    /**
     * サイズ情報
     */
    private static class SymbolInfo {
        /** サイズ(幅と高さは同じ) */
        @Nullable
        final Size size;

        /** ドットサイズ */
        final int moduleSize;

        /**
         * Holds the chosen square symbol size and module size; size is nullable by type, but
         * chooseSize always passes a new Size.
         */
        SymbolInfo(@Nullable final Size size, final int moduleSize) {
            this.size = size;
            this.moduleSize = moduleSize;
        }
    }

    /**
     * エンコード済みデータ、バージョン
     */
    private static class EncodedData {
        /** バージョン */
        private int version;
        /** データビット列の長さ */
        private int bitCount;
        /** ビット列 */
        @Nullable
        private MutableByteArray data;

        /**
         * Version 0 and bitCount 0 are the values selectVersion leaves when no version fits, and
         * data stays null until encodeData or encodeMixed fills it.
         */
        EncodedData() {
            this.version = 0;
            this.bitCount = 0;
            this.data = null;
        }
    }

    /**
     * エラーコレクションレベル
     */
    public enum ErrorCorrectionLevel {
        /** 低い */
        L((byte) 0x03),
        /** 中ぐらい */
        M((byte) 0x02),
        /** 高い */
        Q((byte) 0x01),
        /** もっとも高い */
        H((byte) 0x00);

        /** ビット */
        private final byte bits;

        /**
         * エラーコレクションレベル
         *
         * @param bits ビット
         */
        ErrorCorrectionLevel(final byte bits) {
            // The bits serve twice: as the row index into QrTables.capacityTable in selectVersion
            // (H is 0 up to L at 3), and shifted left by two into the parameter byte of
            // buildCommand.
            this.bits = bits;
        }

        /**
         * ビットを取得
         *
         * @return ビット
         */
        byte getBits() {
            return this.bits;
        }
    }

    /**
     * 符号化
     */
    enum Mode {
        /** 数字 */
        Numeric((byte) 0x10),
        /** 英数字 */
        AlphaNumeric((byte) 0x11),
        /** 漢字 */
        Kanji((byte) 0x13),
        /** 8ビット */
        Binary((byte) 0x12),
        /** 未初期化 */
        NotInitialized((byte) 0xff);

        /** モードを表すバイナリ */
        private final byte modeIndicator;

        /**
         * 符号化モード
         *
         * @param modeIndicator モードを表すバイナリ
         */
        Mode(final byte modeIndicator) {
            // The indicator byte is written into the encoded stream ahead of each segment's bytes;
            // NotInitialized is never written and only marks that encodeMixed has not yet opened a
            // segment.
            this.modeIndicator = modeIndicator;
        }

        /**
         * モードを表すバイナリを取得
         *
         * @return モードを表すバイナリ
         */
        byte getModeIndicator() {
            return this.modeIndicator;
        }
    }

    /**
     * バーコード
     *
     * @param barcodeData      バーコードデータ
     * @param size             印刷する領域のサイズ
     * @param printCommandSize 印刷する書き込みデータのサイズ
     * @param encoding         符号化方式
     * @param errorLevel       エラーコレクションレベル
     * @param moduleSize       ドットサイズ
     * @param conv             文字コードをバイナリデータに変換する
     */
    public QrCode(@NonNull final String barcodeData, @NonNull final Size size, @NonNull final Size printCommandSize,
                  @NonNull final Encoding encoding, @NonNull final ErrorCorrectionLevel errorLevel,
                  final int moduleSize, @NonNull final BinaryConversion conv)
            throws PosException {
        // データを符号化
        final byte[] rawData = BaseBarcode.convertToBytes(barcodeData, encoding.getCharset(), conv);
        // Rejects empty input and input over 2048 bytes before encoding; the upper bound also
        // keeps byte segment lengths within the four decimal digits that encodeLength packs.
        checkLength(rawData);
        EncodedData encodedData;
        // Whenever selectVersion returns a nonzero bit count, its version lies in 1 to 40, so
        // symbolWidth inside chooseSize accepts it.
        encodedData = encodeData(rawData, errorLevel, encoding);
        //エンコードデータ、バージョンが取得できなかった場合は例外発生
        if (encodedData.data == null) {
            Utility.raiseIllegalException();
        }
        // サイズ
        final SymbolInfo symbolInfo = chooseSize(moduleSize, encodedData.version, size, printCommandSize);
        // データをデバッグ出力
        Debug.outputDebugMessage(QrCode.class.getSimpleName(),
                "トータルデータビット数 = " + Integer.toString(encodedData.bitCount) + "バージョン = " + encodedData.version + "\n");
        // 印刷用のコマンドを作成
        this.printerCommand = buildCommand(encodedData.data.getBinary(), errorLevel, symbolInfo.moduleSize);
        this.size = symbolInfo.size;
    }

    /**
     * QRコードのデータ長チェック
     *
     * @param rawData バーコードのデータ
     */
    private static void checkLength(@NonNull byte[] rawData) throws PosException {
        // Both bounds are inclusive: 1 and 2048 bytes pass, while 0 or 2049 bytes throw.
        if (rawData.length < 1 || rawData.length > 2048) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * データを符号化
     *
     * @param rawData    データ
     * @param errorLevel エラーレベル
     * @return データ
     */
    @NonNull
    private static EncodedData encodeData(@NonNull final byte[] rawData, @NonNull final ErrorCorrectionLevel errorLevel,
                                          @NonNull final Encoding encoding) throws PosException {
        // UTF-8 text always goes out as one byte segment, whatever its characters, so
        // selectVersion gets a single segment header (binCount 1) on top of 8 bits per byte.
        if (encoding == Encoding.Utf8) {
            final int binaryDataLen = rawData.length;
            EncodedData encodedData;
            encodedData = selectVersion(errorLevel, segmentBits(Mode.Binary, binaryDataLen),
                    0, 0, 0, 1);
            if (encodedData.bitCount == 0) {
                Utility.raiseIllegalException();
            }

            // The header holds only the 0x12 indicator; appendBinarySegment then adds two length
            // bytes and the raw bytes, so 3 bytes give 0x12 0x00 0x03 followed by the data.
            MutableByteArray binHeader = new MutableByteArray(1);
            binHeader.add(Mode.Binary.getModeIndicator());
            encodedData.data = appendBinarySegment(binHeader, new MutableByteArray(rawData));
            return encodedData;

        } else if (isNumeric(rawData)) {
            final int numericDataLen = rawData.length;
            EncodedData encodedData;
            encodedData = selectVersion(errorLevel, segmentBits(Mode.Numeric, numericDataLen),
                    1, 0, 0, 0);
            if (encodedData.bitCount == 0) {
                Utility.raiseIllegalException();
            }
            encodedData.data = new MutableByteArray();
            encodedData.data.add(Mode.Numeric.getModeIndicator());
            encodedData.data.add(rawData);
            return encodedData;
        } else {
            return encodeMixed(rawData, errorLevel, encoding);
        }
    }

    /**
     * セグメントのビット数を取得
     *
     * @param mode       モード
     * @param length     データの長さ
     * @return セグメントのビット数
     */
    private static int segmentBits(@NonNull final Mode mode, final int length) {
        int bits;

        // Counts data bits only; the 4-bit mode and the count field are added by selectVersion.
        // For example, 7 digits give 2*10+4 = 24 bits, 5 alphanumerics give 2*11+6 = 28, 3 kanji
        // give 39 and 3 bytes give 24.
        switch (mode) {
            case Numeric:
                // 10ビットセグメントの数を抜き出す。10ビットは数字3桁ごと
                int use10BitSegments = length / 3;
                // 残り桁数
                int left = length % 3;
                bits = use10BitSegments * 10;
                if (left == 0) {
                    // 残り桁数が0の場合は何も加えなくてよい
                } else if (left == 1) {
                    // 残り1桁の場合は4ビットしか必要ない
                    bits += 4;
                } else if (left == 2) {
                    // 残り2桁の場合は7ビット
                    bits += 7;
                }
                break;
            case AlphaNumeric:
                // 11ビットセグメントの数を抜き出す。11ビットは英数字文字列2文字ごと
                int use11BitSegments = length / 2;
                // 残り文字数
                int alphaLeft = length % 2;
                bits = use11BitSegments * 11;
                if (alphaLeft != 0) {
                    // 残り1文字の場合は6ビットしか必要ない
                    bits += 6;
                }
                break;
            case Kanji:
                bits = length * 13;
                break;
            case Binary:
                bits = length * 8;
                break;
            default:
                // NotInitialized arrives here when encodeMixed closes the empty segment before its
                // first real one, which adds 0 bits.
                if (length != 0) {
                    Debug.raiseAssertion("ここにはこないはず");
                }
                bits = 0;
                break;
        }
        return bits;
    }

    /**
     * バージョン選択
     *
     * @param errorCorrectionLevel エラーコレクションレベル
     * @param bitCount             データビット数
     * @param numericCount         数字数
     * @param alphanumericCount    英数字数
     * @param kanjiCount           漢字数
     * @param binCount             バイナリ数
     * @return バージョン
     */
    @NonNull
    private static EncodedData selectVersion(@NonNull final ErrorCorrectionLevel errorCorrectionLevel,
                                             int bitCount, int numericCount, int alphanumericCount,
                                             int kanjiCount, int binCount) {
        // The count field width depends on the version range, so the total is recomputed once per
        // range with the QrTables widths for 1-9, 10-26 and 27-40. A pass is kept only if the
        // version it finds lies in that same range.
        EncodedData result = new EncodedData();

        int totalBits = 0;
        for (int index = 0; index < 3; ++index) {
            // Each segment header costs 4 mode bits plus the count width for this range; for 10
            // UTF-8 bytes, the first pass totals 80 + 4 + binaryCountBits[0].
            result.version = 0;
            // データ長。各セグメントのヘッダ(モード+文字数の長さ)を付け加える
            totalBits = bitCount + numericCount * (QrTables.numericCountBits[index] + 4)
                    + alphanumericCount * (QrTables.alphanumericCountBits[index] + 4)
                    + kanjiCount * (QrTables.kanjiCountBits[index] + 4)
                    + binCount * (QrTables.binaryCountBits[index] + 4);
            // No data bits and no segments means nothing to encode; bitCount 0 signals failure to
            // the callers.
            if (totalBits == 0) {
                result.bitCount = 0;
                break;
            }
            // バージョン選択
            int versionIndex = 0;
            if (index == 1) {
                // バージョン10～26
                versionIndex = 9;
            } else if (index == 2) {
                // バージョン27～40
                versionIndex = 26;
            }
            // Accepts only the version whose capacity interval holds totalBits: above the previous
            // entry and at most this one. Passes 1 and 2 start at index 9 or 26, so a total that
            // fits a lower version finds nothing there and version stays 0.
            for (int versionSearch = versionIndex; versionSearch < 40; versionSearch++) {
                if (versionSearch == 0) {
                    if (totalBits <= QrTables.capacityTable[errorCorrectionLevel.getBits()][versionSearch]) {
                        result.version = versionSearch + 1;
                        break;
                    }
                } else {
                    if ((totalBits > QrTables.capacityTable[errorCorrectionLevel.getBits()][versionSearch - 1])
                            && (totalBits <= QrTables.capacityTable[errorCorrectionLevel.getBits()][versionSearch])) {
                        result.version = versionSearch + 1;
                        break;
                    }
                }
            }
            // If the first pass finds version 12, the 1-9 check fails and the loop recomputes with
            // the wider counts of the second range before accepting; a pass that found no version
            // also falls through.
            if (index == 0) {
                // バージョン1～9
                if (result.version > 0 && result.version < 10) {
                    break;
                }
            } else if (index == 1) {
                // バージョン10～26
                if (result.version >= 10 && result.version < 27) {
                    break;
                }
            } else {
                // バージョン27～40
                if (result.version >= 27 && result.version <= 40) {
                    break;
                }
                // The third pass is out of range, so version and totalBits are zeroed and bitCount
                // 0 tells the caller the data exceeds version 40.
                Debug.outputDebugMessage("QrCode", "バージョン40を超えるQRコード");
                result.version = 0;
                totalBits = 0;
                break;
            }
        }
        // Overwrites bitCount on every exit, including the zero-total break.
        result.bitCount = totalBits;
        return result;
    }

    /**
     * 数字のみの文字列か
     *
     * @param rawData データ
     * @return 数字のみの文字列なら true、そうでなければ false
     */
    private static boolean isNumeric(@NonNull final byte[] rawData) {
        boolean result = true;

        // Stops at the first non-digit; an empty array would count as numeric, but checkLength
        // excludes it.
        for (byte rawDatum : rawData) {
            if (!isDigit(rawDatum)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 文字が数字(アラビア数字)か
     *
     * @param c 判定対象の文字
     * @return 文字がアラビア数字なら true、そうでなければ false
     */
    private static boolean isDigit(final byte c) {
        // A byte at or above 0x80 is negative as a Java byte and fails both comparisons.
        return (c >= '0' && c <= '9');
    }

    /**
     * バイナリセグメントを追加
     *
     * @param binData データ
     * @param dataSegment セグメント
     * @return セグメントを追加したデータ
     */
    @NonNull
    private static MutableByteArray appendBinarySegment(@NonNull final MutableByteArray binData, @NonNull final MutableByteArray dataSegment) {
        // The short cast stays in range because checkLength caps input at 2048 bytes. Output order
        // is binData, then the high length byte, the low length byte, then the segment.
        final byte[] binLength = encodeLength((short) dataSegment.getLength());
        final MutableByteArray result = new MutableByteArray();
        result.add(binData.getBinary());
        result.add(binLength[1]);
        result.add(binLength[0]);
        result.add(dataSegment.getBinary());
        return result;
    }

    /**
     * 長さを変換
     *
     * @param length 長さ
     * @return 変換結果
     */
    @NonNull
    private static byte[] encodeLength(final short length) {
        final byte[] result = new byte[2];
        result[0] = 0;
        result[1] = 0;
        if (length <= 0) {
            // 長さが0以下の場合は0のまま返す
            return result;
        }
        // Packs the length as four decimal digits, two per byte: 1234 gives result[1]=0x12 and
        // result[0]=0x34, which appendBinarySegment emits as 0x12 0x34.
        result[0] = (byte) ((length % 10) + (((length / 10) % 10) << 4));
        result[1] = (byte) (((length / 100) % 10) + (((length / 1000) % 10) << 4));
        return result;
    }

    /**
     * 混合データを符号化
     *
     * @param rawData    データ
     * @param errorLevel エラーレベル
     * @return データ
     */
    @NonNull
    private static EncodedData encodeMixed(@NonNull final byte[] rawData, @NonNull final ErrorCorrectionLevel errorLevel,
                                           @NonNull final Encoding encoding) throws PosException {
        // Splits input into runs: alphanumeric bytes (digits included, so no numeric segment is
        // made here), two-byte kanji pairs, and all other bytes. Alphanumeric and kanji bytes go
        // straight into result after their indicator; byte-mode bytes are buffered in binData
        // because their length must precede them.
        MutableByteArray result = new MutableByteArray();
        final MutableByteArray binData = new MutableByteArray();
        Mode mode = Mode.NotInitialized;
        int numericCount = 0;
        int alphanumericCount = 0;
        int kanjiCount = 0;
        int bin8bitCount = 0;
        EncodedData encodedData;

        // dataLength counts the characters of the open segment, with a kanji pair counting as one;
        // on each mode change, the segment's bits are added to bitCount before dataLength resets.
        int dataLength = 0;
        int bitCount = 0;
        int index;
        for (index = 0; index < rawData.length; ) {
            final byte c = rawData[index];
            if (isAlphanumeric(c)) {
                // Closing a byte run flushes the buffered bytes, with their length, behind the
                // 0x12 already in result.
                if (mode == Mode.Binary) {
                    result = appendBinarySegment(result, binData);
                    binData.clear();
                }
                // 英数字
                if (mode != Mode.AlphaNumeric) {
                    bitCount += segmentBits(mode, dataLength);
                    dataLength = 0;
                    result.add(Mode.AlphaNumeric.getModeIndicator());
                    mode = Mode.AlphaNumeric;
                    ++alphanumericCount;
                }
                result.add(c);
                ++dataLength;
                ++index;
            } else if (isKanji(c) && (index + 1) < rawData.length && isKanjiTrail(rawData[index + 1])) {
                if (mode == Mode.Binary) {
                    result = appendBinarySegment(result, binData);
                    binData.clear();
                }
                // 漢字
                if (mode != Mode.Kanji) {
                    bitCount += segmentBits(mode, dataLength);
                    dataLength = 0;
                    mode = Mode.Kanji;
                    result.add(mode.getModeIndicator());
                    ++kanjiCount;
                }
                result.add(c);
                result.add(rawData[index + 1]);
                ++dataLength;
                index += 2;
            } else {
                // 8ビット
                if (mode != Mode.Binary) {
                    bitCount += segmentBits(mode, dataLength);
                    dataLength = 0;
                    mode = Mode.Binary;
                    // The indicator goes in now, before any data, so appendBinarySegment later
                    // places the length right after it.
                    result.add(mode.getModeIndicator());
                    ++bin8bitCount;
                }
                binData.add(c);
                ++dataLength;
                // The last byte flushes the buffer here; if the input ends in an alphanumeric or
                // kanji run, any byte run was already flushed on entering that run.
                if (index == rawData.length - 1) {
                    // 最後まで見終わったので溜め込んでいたデータを追加
                    result = appendBinarySegment(result, binData);
                    binData.clear();
                    break;
                }
                ++index;
            }
        }
        // Adds the still-open segment's bits. For example, 'A', 'B' then byte 0x01 gives bitCount
        // 11 + 8 = 19 with one alphanumeric and one byte segment, and result is 0x11 'A' 'B' 0x12
        // 0x00 0x01 0x01.
        encodedData = selectVersion(errorLevel,
                bitCount + segmentBits(mode, dataLength),
                numericCount, alphanumericCount, kanjiCount, bin8bitCount);
        if (encodedData.bitCount == 0) {
            Utility.raiseIllegalException();
        }
        encodedData.data = result;
        return encodedData;
    }

    /**
     * 英数字か
     *
     * @param c 文字
     * @return 英数字なら true、そうでなければ false
     */
    private static boolean isAlphanumeric(final byte c) {
        // Accepts 45 characters: digits, uppercase letters, space and $%*+-./:, so lowercase
        // letters go to the byte branch.
        return (c >= '0' && c <= '9')  // digit numbers
                || (c >= 'A' && c <= 'Z')  // upper case alphabet letter
                || (c == ' ') || (c == '$')
                || (c == '%') || (c == '*') || (c == '+')
                || (c == '-') || (c == '.') || (c == '/')
                || (c == ':');
    }

    /**
     * 漢字(先頭バイト)か
     *
     * @param c 文字
     * @return 漢字(先頭バイト)なら true、そうでなければ false
     */
    private static boolean isKanji(final byte c) {
        // Compares unsigned, because bytes in the ranges 0x81-0x9F and 0xE0-0xEA are negative as
        // signed values.
        return (Utility.convertToUnsigned(c) >= 0x81 && Utility.convertToUnsigned(c) <= 0x9f) || (Utility.convertToUnsigned(c) >= 0xe0 && Utility.convertToUnsigned(c) <= 0xea);
    }

    /**
     * 漢字(後方バイト)か
     *
     * @param c 文字
     * @return 漢字(後方バイト)なら true、そうでなければ false
     */
    private static boolean isKanjiTrail(final byte c) {
        // The first test on the signed byte covers 0x40-0x7E, which are positive; the second needs
        // the unsigned value for 0x80-0xFC.
        return (c >= 0x40 && c <= 0x7e || (Utility.convertToUnsigned(c) >= 0x80 && Utility.convertToUnsigned(c) <= 0xfc));
    }

    /**
     * コードの幅を取得
     *
     * @param moduleSize ドットサイズ
     * @param version    バージョン
     * @return 幅
     */
    private static int symbolWidth(final int moduleSize, final int version) throws PosException {
        if (version > 40 || version <= 0 || moduleSize <= 0) {
            throw new PosException(ErrorCode.Illegal);
        }
        // A version-v symbol is 21+4(v-1) modules square: version 3 at module size 4 gives 4*29 =
        // 116 dots.
        return moduleSize * (((version - 1) * 4) + 21);
    }

    /**
     * サイズを選択
     *
     * @param moduleSize       ドットサイズ。
     * @param version          バージョン
     * @param size             表現可能なサイズ。
     * @param printCommandSize 印字可能なサイズ
     * @return サイズ情報
     */
    @NonNull
    private static SymbolInfo chooseSize(final int moduleSize, final int version, @NonNull final Size size, @NonNull final Size printCommandSize)
            throws PosException {
        final SymbolInfo result;
        // Zero or a negative value requests automatic choice of the module size.
        if (moduleSize <= 0) {
            byte m;
            byte selected = 0;
            int selectedWidth = 0;
            // モジュールサイズ3～4のうち収まる最大のものを選択
            for (m = 3; m <= 4; ++m) {
                final int width = symbolWidth(m, version);
                // The automatic case checks the area's width and height and both print sizes, since
                // the symbol is square.
                if (width > size.getWidth() || width > size.getHeight() || width > printCommandSize.getWidth() || width > printCommandSize.getHeight()) {
                    break;
                }
                selected = m;
                selectedWidth = width;
            }
            if (selected != 0) {
                result = new SymbolInfo(new Size(selectedWidth, selectedWidth), selected);
            } else {
                throw new PosException(ErrorCode.Illegal, "最小サイズでも収まらないのでエラー");
            }
        } else {
            // 指定されたドットサイズの印刷が可能か
            final int newSize = symbolWidth(moduleSize, version);
            if (newSize <= size.getWidth() && newSize <= size.getHeight()) {
                result = new SymbolInfo(new Size(newSize, newSize), moduleSize);
            } else {
                throw new PosException(ErrorCode.Illegal, "指定したモジュールでは印刷できない");
            }
        }
        return result;
    }

    /**
     * 印刷用のコマンドを作成
     *
     * @param barcodeData   バーコードデータ
     * @param errorLevel    エラーレベル
     * @param moduleSize    ドットサイズ
     * @return 印刷用のコマンドバイト列
     */
    @NonNull
    private static byte[] buildCommand(final @NonNull byte[] barcodeData, final @NonNull ErrorCorrectionLevel errorLevel, final int moduleSize) {
        // The capacity leaves room for the 8 fixed bytes around the data.
        MutableByteArray data = new MutableByteArray(barcodeData.length + 20);
        data.add((byte) 0x1d);
        data.add((byte) 'k');
        data.add((byte) 0x80);
        // Packs module size minus one and the level bits shifted left by two above 0x20: module 3
        // with level M (2) gives 0x20+2+8 = 0x2A.
        data.add((byte) (0x20 + (byte) (moduleSize - 1) + (byte) (errorLevel.getBits() << 2)));
        data.add((byte) 0x00);
        data.add((byte) 0x00);
        data.add((byte) 0x0f);
        data.add(barcodeData);
        // A zero byte follows the segment data to close the command.
        data.add((byte) 0);
        return data.getBinary();
    }

    @NonNull
    @Override
    public String getName() {
        return "QRCode";
    }

    @NonNull
    @Override
    public byte[] getPrinterCommand() {
        // Returns a copy so callers cannot alter the stored command.
        return this.printerCommand.clone();
    }

    @NonNull
    @Override
    public Size getSize() {
        return this.size;
    }
}
