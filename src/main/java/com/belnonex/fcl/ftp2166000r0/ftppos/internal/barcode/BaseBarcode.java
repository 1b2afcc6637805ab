/*
 * Computes the largest size a barcode may take for a given type code, print width and rotation,
 * and converts barcode data strings to bytes for subclasses. getMaxSizeOfBarcode groups the type
 * codes and hands each group to one sizing helper. For R90 and L90 the helpers turn the given
 * width into a rotated length with the printer specification's toRotatedLength. Subclasses supply
 * the printer command bytes, the print size and the name.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import app.device.profile.PrinterSpecification;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BaseTextMethod;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Debug;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Rotation;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * バーコード共通クラス
 */
public abstract class BaseBarcode {

    /**
     * MaxiCode（モード4,5）
     */
    public static final int MAXICODE_4_5 = 502;
    /**
     * GS1 DataBar Stacked
     */
    public static final int GS1_DATA_BAR_STACKED = 507;
    /**
     * MaxiCode（モード3）
     */
    public static final int MAXICODE_3 = 501;
    /**
     * MaxiCode（モード6）
     */
    public static final int MAXICODE_6 = 503;
    /**
     * 最大長
     */
    private static final int MAX_LENGTH = 864;
    /**
     * 最大高さ
     */
    private static final int MAX_HEIGHT = 228;
    /**
     * GS1 DataBar Limited
     */
    public static final int GS1_DATA_BAR_LIMITED = 509;
    /**
     * GS1 DataBar Truncated
     */
    public static final int GS1_DATA_BAR_TRUNCATED = 506;

    /**
     * バーコードにかかるサイズの最大値を算出する。
     * 返り値はそのRotationでの、操作座標系のサイズになる。
     * (Element, Imageのオリジナルサイズを参考に使う場合はRotation.Noneを使う)
     *
     * @param type       バーコードタイプ
     * @param specification プリンタースペック
     * @param width 幅
     * @param orientation バーコードの印字の向き
     * @return バーコードのサイズの最大値
     */
    @NonNull
    public static Size getMaxSizeOfBarcode(int type,@NonNull PrinterSpecification specification,int width, @NonNull Rotation orientation) {
        // Linear codes use the base size, the GS1 DataBar family uses an unbounded height, code
        // 201 keeps a fixed height of 255, and the square types differ in whether they take the
        // larger or smaller side. An unknown type raises an assertion and, if that returns, yields
        // a 0x0 size.
        switch (type) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
            case 107:
            case 108:
            case 110:
                return computeBaseSize(specification,width, orientation);
            case 131:
            case 132:
            case 133:
            case 134:
            case GS1_DATA_BAR_TRUNCATED:
            case GS1_DATA_BAR_STACKED:
            case GS1_DATA_BAR_LIMITED:
                return computeFixedHeightSize(specification, width,orientation);
            case 201:
                return computeWidthSize(specification,width,orientation);
            case 202:
            case MAXICODE_3:
            case MAXICODE_4_5:
            case MAXICODE_6:
                return computeMaxSquareSize(specification,width,orientation);
            case 204:
                return computeMinSquareSize(specification,width,orientation);
            default :
                Debug.raiseAssertion("バーコードタイプが範囲外");
        }

        return new Size(0,0);
    }

    /**
     * @param profile プリンタースペック
     * @param width 幅
     * @param rotation 回転角の情報
     * @return バーコードのサイズ
     */
    @NonNull
    private static Size computeBaseSize(PrinterSpecification profile,int width,Rotation rotation) {
        int height;
        // Unrotated or upside down, the width is capped at 864 and the height is fixed at 255. For
        // example, width 1000 gives 864x255. At 90 degrees, the given width becomes the height,
        // and the rotated length becomes the width.
        if (rotation != Rotation.R90 && rotation != Rotation.L90) {
            if (width > MAX_LENGTH) {
                width = MAX_LENGTH;
            }
            height = 255;
        } else {
            height = width;
            width = profile.toRotatedLength(width);
            // The rotated width gets the same 864 cap as the unrotated branch; a value equal to
            // the cap is simply kept.
            if (MAX_LENGTH <= width) {
                width = MAX_LENGTH;
            }
        }
        return new Size(width, height);
    }

    @NonNull
    private static Size computeFixedHeightSize(PrinterSpecification profile,int width,Rotation rotation) {
        // The width comes from the base rule, but when not turned by 90 degrees the height is
        // Integer.MAX_VALUE, so height puts no limit on these types.
        Size size = computeBaseSize(profile,width,rotation);
        if (rotation != Rotation.R90 && rotation != Rotation.L90) {
            return new Size(size.getWidth(), Integer.MAX_VALUE);
        } else {
            return size;
        }
    }

    @NonNull
    private static Size computeWidthSize(PrinterSpecification profile,int width,Rotation rotation) {
        // Only the rotated case converts and caps the width; unrotated, the given width is
        // returned as is. The height is always 255.
        if (rotation == Rotation.R90 || rotation == Rotation.L90) {
            width = profile.toRotatedLength(width);

            if (MAX_LENGTH <= width) {
                width = MAX_LENGTH;
            }
        }

        return new Size(width, 255);
    }

    @NonNull
    private static Size computeMinSquareSize(PrinterSpecification profile,int width, Rotation rotation) {
        // At 90 degrees this gives a square on the smaller of the width and the rotated length.
        // For example, width 400 and rotated length 300 give 300x300; without rotation the square
        // is width by width.
        if (rotation == Rotation.R90 || rotation == Rotation.L90) {
            int dim = profile.toRotatedLength(width);

            if (dim >= width) {
                return new Size(width, width);
            } else {
                return new Size(dim, dim);
            }
        }

        return new Size(width, width);
    }

    @NonNull
    private static Size computeMaxSquareSize(PrinterSpecification profile, int width,Rotation rotation) {
        // At 90 degrees this gives a square on the larger of the two. For example, width 400 and
        // rotated length 500 give 500x500, while a rotated length of 300 gives 400x400.
        if (rotation == Rotation.R90 || rotation == Rotation.L90) {
            int dim = profile.toRotatedLength(width);
            if (dim <= width) {
                return new Size(width, width);
            } else {
                return new Size(dim, dim);
            }
        }

        return new Size(width, width);
    }

    @NonNull
    protected static byte[] convertToBytes(@NonNull String data, @NonNull Charset charset, @NonNull BinaryConversion conversion) throws PosException {
        // With no conversion, the text is encoded with the given charset, and an unsupported
        // charset becomes an Illegal PosException. Nibble and Decimal data go through the numeric
        // conversion instead, with no charset.
        switch (conversion) {
            case None:
                try {
                    return BaseTextMethod.convertNormalTextToBinaryWithCharacterSet(data, charset);
                } catch (UnsupportedCharsetException e) {
                    throw new PosException(ErrorCode.Illegal, charset + "is unsupported Charset");
                }
            case Nibble:
            case Decimal:
                return BaseTextMethod.convertTextToBinaryForNibbleOrDecimal(data, conversion);
            default:
                Debug.raiseAssertion("binaryConversionは列挙型なのでここには来ない");
                break;
        }
        // Reached only if the assertion for an unexpected enum value returns, which leaves the
        // caller with an empty byte array.
        return new byte[0];
    }

    /**
     * プリンタ印字用の buffer を取得
     *
     * @return buffer
     */
    @NonNull
    public abstract byte[] getPrinterCommand();

    /**
     * 印字時のバーコードサイズを取得する
     *
     * @return バーコードのサイズ
     */
    @NonNull
    public abstract Size getSize();

    /**
     * バーコードの名前
     *
     * @return name
     */
    @NonNull
    public abstract String getName();

}
