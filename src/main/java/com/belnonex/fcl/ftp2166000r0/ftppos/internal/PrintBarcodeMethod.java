/*
 * Turns one barcode print request into a list of two command tokens for the printer. The
 * constructor first checks that the printer supports the barcode type, that the text position is
 * allowed, and that the barcode fits. It then builds the type-specific barcode object and wraps
 * its printer command in a byte sequence. That sequence has a rotation- or position-dependent
 * prefix before the barcode and a suffix after it that restores the layout state. The token list
 * is fixed at construction and exposed read-only through getTokenList.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.BaseBarcode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Codabar;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Code128;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Code39;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Ean13;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Ean8;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Encoding;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Itf;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.Pdf417;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.QrCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.UpcA;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.UpcE;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarExpanded;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarExpandedStacked;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarLimited;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarOmnidirectional;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarStacked;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarStackedOmnidirectional;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarTruncated;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode.BaseMaxiCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode2;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode3;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode4;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode6;

import app.device.profile.FeatureSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * PrintBarcodeメソッドの実装
 * インタンスを生成すると同時にバーコード発行コマンドを生成する
 */
final class PrintBarcodeMethod extends BaseTextMethod implements SendableMethod {
    /**
     * メソッド名
     */
    @NonNull private static final String commandName = "printBarCode";

    /**
     * QRコードのエラーレベル
     */
    @NonNull private static final QrCode.ErrorCorrectionLevel errorCorrectionLevel = QrCode.ErrorCorrectionLevel.M;

    /**
     * バーコードとテキストの余白*/
    private static final int defaultMargin = 3;

    /**
     * 送信用コマンドトークンリスト
     */
    @NonNull private final ArrayList<CommandToken> tokens;

    /**
     * コンストラクタ
     *
     * @param text スタートコード・ストップコードを除外した文字列
     * @param type バーコードタイプ
     * @param size バーコードサイズ(dot)
     * @param position バーコード開始位置(dot)
     * @param textPosition テキスト印字位置
     * @param rotation コード回転角
     * @param pconfig ラインとプリンタの構成
     * @param binaryConversion バイナリ変換設定
     * @param encoding 文字コード
     * @param state ステーション状態
     * @throws PosException メソッド実行エラー
     */
    PrintBarcodeMethod(@NonNull String text, int type, @NonNull Size size, int position, int textPosition, @NonNull Rotation rotation,
                       @NonNull PrinterConfiguration pconfig, @NonNull BinaryConversion binaryConversion,
                       @Nullable Encoding encoding, @NonNull StationState state) throws PosException {
        super(commandName);

        // Each check runs before any command bytes or tokens are built, so a rejected request
        // leaves no partial token list; checkPrinterSupport throws for any type outside the set
        // that createBarcode handles.
        checkPrinterSupport(type, pconfig.getPrinterSpecification().getFeatures());
        checkTextPosition(textPosition);
        // The maximum size depends on the printer specification, the printing width in dots and
        // the rotation. It is computed once here and shared by the fit check and by the barcode
        // constructors that take a maxSize.
        final Size maxSize = BaseBarcode.getMaxSizeOfBarcode(type, pconfig.getPrinterSpecification(),
                                                             pconfig.getPrintingWidth().toDots(), rotation);
        // This runs before createBarcode, so the caller's requested size and position are checked
        // against maxSize even for types whose constructors ignore the requested size.
        checkBarcodeFits(type, position, size, maxSize);

        // checkTextPosition has already limited the text position to -13..-11.
        final BaseBarcode barcode = createBarcode(text, type, size, maxSize, textPosition, encoding, binaryConversion);
        // The barcode's own printer command sits in the middle of this buffer, between the
        // rotation or position prefix and the restoring suffix.
        final MutableByteArray data = buildBarcodeCommand(rotation, position, pconfig, barcode);
        tokens = new ArrayList<>();
        // The header token comes first so it precedes the barcode data when the list is sent in
        // order.
        tokens.add(createHeaderToken(998, state, pconfig));
        tokens.add(new CommandToken(CommandTokenType.PrintBarcode, data.getBinary(), ErrorCode.Success));
    }

    /**
     * バーコードの印字コマンドを作成する
     * @param rotation コード回転角
     * @param position 印字位置
     * @param pconfig ライン構成
     * @param barcode バーコードの印字コマンド
     * @return 印字コマンド
     */
    @NonNull
    private static MutableByteArray buildBarcodeCommand(@NonNull Rotation rotation, int position,
                                                        @NonNull PrinterConfiguration pconfig,
                                                        @NonNull BaseBarcode barcode) {
        // The first three bytes are written for every rotation. The switch then adds either a
        // raster header for the two quarter-turn rotations or an alignment/offset command for
        // upright and upside-down printing.
        final MutableByteArray data = new MutableByteArray();
        data.add((byte) 0x1B);
        data.add((byte) 0x64);
        data.add((byte) 0x00);
        switch (rotation) {
            case R90:
                // R90 passes true and L90 passes false, which is the only difference between the
                // two raster headers; both size fields come from the finished barcode, not the
                // requested size.
                data.add(PrintBarcodeMethod.buildRasterHeader(true, pconfig.getPrintingWidth().toDots(), barcode.getSize()));
                break;
            case L90:
                data.add(PrintBarcodeMethod.buildRasterHeader(false, pconfig.getPrintingWidth().toDots(), barcode.getSize()));
                break;
            case None:
                data.add(buildAlignmentCommand(false, position));
                break;
            case UpsideDown:
                data.add(buildAlignmentCommand(true, position));
                break;
            default:
                break;
        }
        data.add(barcode.getPrinterCommand());

        // The suffix is chosen from the same rotation and position values as the prefix, so the
        // two must be changed together to keep the printer's layout state balanced.
        data.add(buildFeedCommand(rotation, position));
        return data;
    }

    /**
     * ラスタモードヘッダの生成
     * @param isVertical 垂直方向か
     * @param paperWidthDot プリンタの用紙幅(Dot)
     * @param barcodeSize バーコードサイズ
     * @return ラスタモードヘッダ
     */
    @NonNull
    private static byte[] buildRasterHeader(boolean isVertical, int paperWidthDot, @NonNull Size barcodeSize) {
        // This is a fixed 19-byte layout. Bytes 4 and 11 to 14 and 17 to 18 vary, and every 16-bit
        // value is split low byte first. For example, a paper width of 576 dots gives 576 % 256 =
        // 64 and 576 / 256 = 2. A barcode 200 wide by 80 high gives width bytes 200, 0 and height
        // bytes 80, 0.
        final byte[] header = new byte[19];
        header[0] = 0x1B;
        header[1] = 0x4C;
        header[2] = 0x1B;
        header[3] = 0x54;
        // Only the orientation byte differs between the vertical and non-vertical headers.
        if (isVertical) {
            header[4] = 0x03;
        }
        else {
            header[4] = 0x01;
        }
        header[5] = 0x1B;
        header[6] = 0x57;
        header[7] = 0x00;
        header[8] = 0x00;
        header[9] = 0x00;
        header[10] = 0x00;
        header[11] = (byte) (paperWidthDot % 256);
        header[12] = (byte) (paperWidthDot / 256);
        header[13] = (byte) (barcodeSize.getWidth() % 256);
        header[14] = (byte) (barcodeSize.getWidth() / 256);
        header[15] = 0x1D;
        header[16] = 0x24;
        header[17] = (byte) (barcodeSize.getHeight() % 256);
        header[18] = (byte) (barcodeSize.getHeight() / 256);
        return header;
    }

    /**
     * 倒立指定と印字位置指定のコマンドを生成する
     * @param getReverse 倒立印字するか
     * @param position 印字位置(負の値は位置揃え指定)
     * @return 印字位置指定コマンド
     */
    @NonNull
    private static byte[] buildAlignmentCommand(boolean getReverse, int position) {
        // Negative positions select one of three fixed three-byte tails, for a total of 6 bytes. A
        // non-negative position needs a fourth tail byte for its 16-bit offset, so the array is
        // one byte longer.
        final byte[] data;
        if(position < 0) {
            data = new byte[6];
        }
        else {
            data = new byte[7];
        }

        data[0] = 0x1B;
        data[1] = 0x7B;
        // The third byte carries the upside-down flag. buildFeedCommand later writes the same
        // two-byte prefix with 0x00 to clear it.
        if(getReverse) {
            data[2] = 0x01;
        }
        else {
            data[2] = 0x00;
        }
        // -1, -2 and -3 differ only in the last byte (0, 1 and 2). Any other value is written as a
        // low/high byte offset: a position of 300 gives 300 % 256 = 44 and 300 / 256 = 1.
        switch(position) {
            case -3:
                data[3] = 0x1B;
                data[4] = 0x61;
                data[5] = 0x02;
                break;
            case -2:
                data[3] = 0x1B;
                data[4] = 0x61;
                data[5] = 0x01;
                break;
            case -1:
                data[3] = 0x1B;
                data[4] = 0x61;
                data[5] = 0x00;
                break;
            default:
                data[3] = 0x1D;
                data[4] = 0x4C;
                data[5] = (byte)(position % 256);
                data[6] = (byte)(position / 256);
                break;
        }
        return data;
    }

    /**
     * フィードコマンドを生成する
     * @param rotation コード回転角
     * @param position バーコード印字位置
     * @return 発行コマンド
     */
    @NonNull
    private static byte[] buildFeedCommand(@NonNull Rotation rotation, int position) {
        // Two independent suffixes are appended: one undoing what the rotation prefix set up and
        // one undoing the position prefix.
        final MutableByteArray data = new MutableByteArray();

        /* ラスタモード（印字後にリセットする）を利用している場合
         他のレイアウトに移らすためにラスタモードを終了するコマンドを作成する。 */
        switch (rotation) {
            case R90:
            case L90:
                // Both raster rotations share this exit sequence, which ends with a line feed
                // byte.
                data.add((byte) 0x1B); data.add((byte) 0x0C);
                data.add((byte) 0x1B); data.add((byte) 0x53);
                data.add((byte) 0x0A);
                break;
            case UpsideDown:
                // After the line feed, the offset is reset to zero and the reverse flag is
                // cleared. These are the same command prefixes buildAlignmentCommand used, now
                // with zero values.
                data.add((byte) 0x0A);
                data.add((byte) 0x1D); data.add((byte) 0x4C); data.add((byte) 0x00); data.add((byte) 0x00);
                data.add((byte) 0x1B); data.add((byte) 0x7B); data.add((byte) 0x00);
                break;
            case None:
                data.add((byte) 0x0A);
                break;
            default:
                break;
        }

        // -1 needs no reset because its alignment byte was already 0x00. -2 and -3 reset that byte
        // to 0x00, and any explicit offset is reset to zero dots.
        switch (position) {
            case -1:
                break;
            case -2:
            case -3:
                data.add((byte) 0x1B); data.add((byte) 0x61); data.add((byte) 0x00);
                break;
            default:
                data.add((byte) 0x1D); data.add((byte) 0x4C); data.add((byte) 0x00); data.add((byte) 0x00);
                break;
        }
        return data.getBinary();
    }

    /**
     * バーコードオブジェクトを生成する。
     *
     * @param code コードデータ
     * @param type バーコードタイプ
     * @param barcodeSize バーコードサイズ(Dot)
     * @param maxSize 最大サイズ(Dot)
     * @param binaryConversion バイナリ変換設定
     * @param encoding 文字コード
     * @return バーコードオブジェクト
     * @throws PosException バーコード生成に失敗
     */
    @NonNull
    private static BaseBarcode createBarcode(@NonNull String code, int type, @NonNull Size barcodeSize,
                                             @NonNull Size maxSize, int textPosition, @Nullable Encoding encoding,
                                             @NonNull BinaryConversion binaryConversion) throws PosException {
        // Only the linear types receive the text position. The GS1 DataBar constructors get a
        // fixed (byte)0 in that slot. The MaxiCode variants receive neither the requested size nor
        // the text position, only maxSize.
        switch (type) {
            case 101: return new UpcA(code, barcodeSize, textPosition, binaryConversion);
            case 102: return new UpcE(code, barcodeSize, textPosition, binaryConversion);
            case 103: return new Ean8(code, barcodeSize, textPosition, binaryConversion);
            case 104: return new Ean13(code, barcodeSize, textPosition, binaryConversion);
            case 106: return new Itf(code, barcodeSize, textPosition, binaryConversion);
            case 107: return new Codabar(code, barcodeSize, textPosition, binaryConversion);
            case 108: return new Code39(code, barcodeSize, textPosition, binaryConversion);
            case 110: return new Code128(code, barcodeSize, textPosition, binaryConversion);

            case 131: return new Gs1DataBarOmnidirectional(code, barcodeSize, maxSize,
                                                           (byte)0, binaryConversion);
            case 506: return new Gs1DataBarTruncated(code, barcodeSize, maxSize,
                                                     (byte)0, binaryConversion);
            case 507: return new Gs1DataBarStacked(code, barcodeSize, maxSize,
                                                   (byte)0, binaryConversion);
            case 133: return new Gs1DataBarStackedOmnidirectional(code, barcodeSize,
                                                                  maxSize, (byte)0,
                                                                  binaryConversion);
            case 132: return new Gs1DataBarExpanded(code, barcodeSize, maxSize, (byte)0, binaryConversion);
            case 134: return new Gs1DataBarExpandedStacked(code, barcodeSize, maxSize, (byte)0, binaryConversion);
            case 509: return new Gs1DataBarLimited(code, barcodeSize, maxSize, (byte)0, binaryConversion);

            // Pdf417 is built with fixed (short)5 and (byte)4 arguments, so the caller cannot vary
            // them.
            case 201: return new Pdf417(code, (short)5, (byte)4, barcodeSize, maxSize, binaryConversion);
            case 202: return new MaxiCode2(code, maxSize, binaryConversion);
            case 501: return new MaxiCode3(code, maxSize, binaryConversion);
            case 502: return new MaxiCode4(code, maxSize, binaryConversion);
            case 503: return new MaxiCode6(code, maxSize, binaryConversion);
            // A QR code is the only type that needs an encoding. A null encoding fails with
            // ErrorCode.Failure rather than Illegal, and the error correction level always comes
            // from the static field.
            case 204: if (encoding != null) {
                return new QrCode(code, barcodeSize, maxSize, encoding, errorCorrectionLevel, 0, binaryConversion);
            }
                throw new PosException(ErrorCode.Failure);
            // The constructor calls checkPrinterSupport first, which throws for every type missing
            // from this switch, so this branch is not reached from the constructor.
            default:
                Debug.raiseAssertion("バーコードタイプが範囲外");
                Utility.raiseIllegalException();
                break;
        }
        return null;
    }

    /**
     * バーコードタイプに対応しているか判定する
     *
     * @param type バーコードタイプ
     * @param printerFeatureSet プリンタのFeatureSet
     * @throws PosException 未対応
     */
    private static void checkPrinterSupport(int type, @NonNull FeatureSet printerFeatureSet) throws PosException {
        // The linear types listed first are accepted on any printer. Each group of two-dimensional
        // and GS1 DataBar types is gated by one FeatureSet flag. Any unlisted type is rejected
        // with ErrorCode.Illegal.
        switch(type) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
            case 107:
            case 108:
            case 110:
                break;

            case 131:
            case 132:
            case 133:
            case 134:
            case 506:
            case 507:
            case 509:
                if (!printerFeatureSet.supportsDoubleHeight()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;

            case 201:
                if (!printerFeatureSet.supportsPaperEnd()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;
            case 202:
            case 501:
            case 502:
            case 503:
                if (!printerFeatureSet.supportsDrawer()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;
            case 204:
                if (!printerFeatureSet.supportsAutoCut()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;

            default:
                throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * テキスト印字位置の値を確認する
     * @param textPosition テキスト印字位置
     * @throws PosException [IllegalException]サポート外の値
     */
    private static void checkTextPosition(int textPosition) throws PosException {
        // Only -13, -12 and -11 pass; every other value, including zero and positive numbers,
        // raises the illegal exception.
        switch (textPosition) {
            case -13:
            case -12:
            case -11:
                break;

            default:
                Utility.raiseIllegalException();
                break;
        }
    }

    /**
     * オフセットが余白幅を超えていないか確認
     * @param barcodeType バーコードタイプ
     * @param position バーコード開始位置(dot)
     * @throws PosException 幅を超えた時
     */
    private static void checkBarcodeFits(int barcodeType, int position, @NonNull Size barcodeSize,
                                         @NonNull Size maxSize) throws PosException {
        /* MaxiCodeは最大サイズで計算 */
        if (barcodeType == 202 || barcodeType == 501 ||
                barcodeType == 502 || barcodeType == 503) {
            // The MaxiCode types substitute the fixed BaseMaxiCode.MAX_SIZE for the requested
            // size, matching createBarcode, which gives them no size argument.
            barcodeSize = BaseMaxiCode.MAX_SIZE;
        }

        // With an explicit offset, offset plus width must fit. For example, position 100 with
        // width 400 against a maximum width of 448 gives 500 > 448 and is rejected. For negative
        // alignment positions, only the width is compared. Heights are never checked here.
        if (position >= 0) {
            if (position + barcodeSize.getWidth() > maxSize.getWidth()) {
                Utility.raiseIllegalException();
            }
        }
        else {
            if (barcodeSize.getWidth() > maxSize.getWidth()) {
                Utility.raiseIllegalException();
            }
        }
    }

    /**
     * 送信用のコマンドトークンリストを取得する
     *
     * @return コマンドトークンリスト
     */
    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        // The wrapper blocks changes through the returned collection, while the list itself is
        // built only in the constructor.
        return Collections.unmodifiableCollection(tokens);
    }

    /**
     * These three flags return constants that do not depend on the barcode type, size or rotation.
     */
    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }

}
