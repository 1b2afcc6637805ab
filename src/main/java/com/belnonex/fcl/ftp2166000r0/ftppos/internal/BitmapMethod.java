/*
 * Turns a source Bitmap into packed one-bit raster data for the printer. render runs the steps in
 * order: it copies the image to ARGB_8888, scales or size-checks it by the placement width, checks
 * the offset, lets the subclass lay it out in prepareBitmap, and then dithers it to bytes in
 * toRaster. Static helpers load a file, resolve alignment codes into left offsets, and pad and
 * turn an image 180 degrees on a white canvas. Subclasses fill the shared tokens list, and callers
 * only read it through a read-only view.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * ラスタ形式でビットマップをプリンタに送信するメソッドの共通機構。
 *
 */
abstract class BitmapMethod extends NamedMethod implements SendableMethod {

    /**
     * Requested image width and x position. The width is a positive dot count or -11, as handled
     * in scaleToWidth. The offset is a dot position or an alignment code for resolveOffset.
     */
    static class Placement {
        final int width;
        final int offset;

        Placement(final int width, final int offset) {
            this.width = width;
            this.offset = offset;
        }
    }

    /**
     * Result of toRaster: rows packed eight dots per byte, leftmost dot in the top bit, 1 for
     * black. data stays null until toRaster sets it.
     */
    static class RasterImage {
        @Nullable
        byte[] data = null;
        int width = 0;
        int height = 0;

        /**
         * ネガ反転画像か。
         */
        boolean inverted = false;
    }

    /**
     * 送信するコマンドトークンのリスト。
     */
    @NonNull
    final ArrayList<CommandToken> tokens = new ArrayList<>();

    /**
     * コンストラクタ。
     *
     * @param name コマンド名。
     */
    BitmapMethod(@NonNull String name) {
        super(name);
    }

    /**
     * {@link Bitmap}をラスタビットマップに変換する。
     * <p/>
     * 現在は色を白黒2階調に変換する。
     *
     * @param source 変換元の{@link Bitmap}
     * @return ビットマップ（ビット配列、幅、高さ、ネガフラグ）。
     */
    @NonNull
    private static RasterImage toRaster(@NonNull final Bitmap source) {
        RasterImage result = new RasterImage();
        result.width = source.getWidth();
        result.height = source.getHeight();

        final int w = source.getWidth();
        final int h = source.getHeight();

        // The loop below writes whole bytes per row, so when the width is not a multiple of eight,
        // the spare low bits of each row's last byte stay 0 (white).
        if ((w % 8) != 0)  // どう見ても何かのバグ。
            Debug.raiseAssertion("幅が8ドット単位ではない");

        // Each row takes (w + 7) / 8 bytes, so a 16 by 3 image needs 6 bytes. index moves once per
        // eight-pixel group, so rows follow each other with no gap.
        byte[] data = new byte[(w + 7) / 8 * h];
        int index = 0;
        for (int y = 0; y < h; ++y){
            for (int x = 0; x < w; x += 8){
                // The nested bounds checks stop reads past the right edge when fewer than eight
                // pixels remain in the row.
                data[index] |= pixelToDot(source.getPixel(x + 0, y), y, x + 0) << 7;
                if (x + 1 < w){
                    data[index] |= pixelToDot(source.getPixel(x + 1, y), y, x + 1) << 6;
                    if (x + 2 < w) {
                        data[index] |= pixelToDot(source.getPixel(x + 2, y), y, x + 2) << 5;
                        if (x + 3 < w) {
                            data[index] |= pixelToDot(source.getPixel(x + 3, y), y, x + 3) << 4;
                            if (x + 4 < w) {
                                data[index] |= pixelToDot(source.getPixel(x + 4, y), y, x + 4) << 3;
                                if (x + 5 < w) {
                                    data[index] |= pixelToDot(source.getPixel(x + 5, y), y, x + 5) << 2;
                                    if (x + 6 < w) {
                                        data[index] |= pixelToDot(source.getPixel(x + 6, y), y, x + 6) << 1;
                                        if (x + 7 < w) {
                                            data[index] |= pixelToDot(source.getPixel(x + 7, y), y, x + 7);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                ++index;
            }
        }

        result.data = data;
        return result;
    }

    /**
     * {@link Bitmap}をARGB_8888形式の新しい{@link Bitmap}にコピーする。
     *
     * @param original 元のビットマップ
     * @return ARGB_8888形式のビットマップ
     * @throws PosException 変換に失敗した場合
     */
    @NonNull
    private static Bitmap copyToArgb(@NonNull Bitmap original) throws PosException {
        try {
            // ARGB_8888形式に変換する。
            Bitmap worked = original.copy(Bitmap.Config.ARGB_8888, true);
            if (worked == null)
                Utility.raiseIllegalWithMessage("Bitmap.copyメソッドによる画像変換処理失敗");

            return worked;
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException from inside the try block reaches the caller as a
            // BadFormat PosException that carries its message.
            throw new PosException(ErrorCode.Extended, ErrorCodeExtended.BadFormat, e.getMessage());
        }
    }

    /**
     * Threshold table read at [y % 8][x % 8], so the same pattern repeats every eight dots in both
     * directions. The entries are octal literals, which is why that warning is suppressed.
     */
    @SuppressWarnings("OctalInteger")
    @NonNull
    private static final short[][] ditherMatrix = {
        { 000, 0203, 0043, 0243, 0013, 0213, 0053, 0253 },
        { 0303, 0103, 0343, 0143, 0313, 0113, 0353, 0153 },
        { 0063, 0263, 0023, 0223, 0073, 0273, 0033, 0233 },
        { 0363, 0163, 0323, 0123, 0373, 0173, 0333, 0133 },
        { 0017, 0217, 0057, 0257, 0007, 0207, 0047, 0247 },
        { 0317, 0117, 0357, 0157, 0307, 0107, 0347, 0147 },
        { 0077, 0277, 0037, 0237, 0067, 0267, 0027, 0227 },
        { 0377, 0177, 0337, 0137, 0367, 0167, 0327, 0127 }
    };

    /**
     * ピクセルの値からディザリングをする。
     *
     * @param r   R
     * @param g   G
     * @param b   B
     * @param y   y座標
     * @param x   x座標
     * @return 1なら黒、0なら白
     */
    private static byte ditherPixel(byte r, byte g, byte b, int y, int x){
        // RGBの単純平均から暗さを求める。
        int intValue = 0xFF - (Utility.convertToUnsigned(r) + Utility.convertToUnsigned(g) + Utility.convertToUnsigned(b)) / 3;
        // Darkness is 255 minus the average of the three converted channels, so channel values
        // 255, 255, 255 give 0. Because the comparison is strict and no entry is negative, a pixel
        // with darkness 0 never becomes black.
        return (byte) (intValue > ditherMatrix[y % 8][x % 8] ? 1 : 0);
    }

    private static byte pixelToDot(int pixel, int y, int x) {
        // Alpha is not passed on, so a transparent pixel is judged by its RGB values alone.
        return ditherPixel((byte) Color.red(pixel), (byte) Color.green(pixel), (byte) Color.blue(pixel), y, x);
    }

    /**
     * 印刷領域から、x座標のプロパティに従った座標を求める。
     * <p>
     * 90度回転の場合は常に0。
     *
     * @param offset         元の位置
     * @param length         長さ
     * @param rotation       回転
     * @param printableWidth 表示可能幅
     * @return 左端からの距離にされた座標
     */
    static int resolveOffset(int offset, int length, @NonNull Rotation rotation, int printableWidth) {
        // With a 400-dot width and a 100-dot image, -3 gives 300, -2 gives 150 and -1 gives 0. Any
        // other value, including other negatives, is returned unchanged.
        if (rotation != Rotation.R90 && rotation != Rotation.L90) {
            switch (offset) {
                case -3: // 右詰め
                    return printableWidth - length;
                case -2: // 中央揃え
                    return (printableWidth - length) / 2;
                case -1: // 左詰め
                    return 0;
                default:
                    return offset;
            }
        }
        return 0;
    }

    @NonNull
    static Bitmap loadBitmap(@NonNull String path) throws PosException {
        // A missing file is reported as NoExist before any decoding. A file that BitmapFactory
        // returns null for is reported as BadFormat.
        if (!new File(path).exists()) {
            throw new PosException(ErrorCode.NoExist);
        }

        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            throw new PosException(ErrorCode.Extended, ErrorCodeExtended.BadFormat);
        }

        return source;
    }

    /**
     * Draws straight into the given bitmap. The white fill makes any area the image does not cover
     * dither to white dots.
     */
    @NonNull
    static Canvas createWhiteCanvas(@NonNull Bitmap bitmap) {
        final Canvas canvas = new Canvas(bitmap);
        // 背景を白で塗りつぶす。
        canvas.drawRGB(255, 255, 255);
        return canvas;
    }

    @NonNull
    static Bitmap rotateBitmap(@NonNull Bitmap original, int printableWidth, int offset) {
        // The result is always printableWidth wide and as tall as the original, so the image is
        // padded with white before it is turned.
        Bitmap bitmap = Bitmap.createBitmap(printableWidth, original.getHeight(), original.getConfig());
        bitmap.setDensity(original.getDensity());

        final Canvas canvas = createWhiteCanvas(bitmap);
        // 元画像を指定位置に描画する。
        canvas.drawBitmap(original, offset, 0, null);

        // 180度回転させる。
        final Matrix rotate = new Matrix();
        // A 180-degree turn mirrors the position. On a 400-wide canvas, a 100-wide image drawn at
        // offset 50 covers x 250 to 349 afterwards.
        rotate.setRotate(180, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
    }

    private static void checkWidth(int imageWidth, @NonNull Size printableArea, int offset, @NonNull Rotation rotation) throws PosException {
        // 90-degree rotations ignore the offset, so they are not checked. Non-positive offsets,
        // including the alignment codes, skip the check.
        if (rotation == Rotation.R90 || rotation == Rotation.L90) {
            return;
        }
        // With a 400-dot area, a 300-dot image at offset 200 needs 500 dots and throws TooBig. At
        // offset 100 it fits exactly.
        if (offset > 0) {
            if (imageWidth + offset > printableArea.getWidth()) {
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig);
            }
        }
    }

    @NonNull
    private static Bitmap scaleToWidth(@NonNull Bitmap source, int width, @NonNull Size printableArea) throws PosException {
        // A positive width keeps the aspect ratio and truncates the height: a 200 by 100 source at
        // width 300 gives ratio 1.5 and height 150, and a height below 1 becomes 1. -11 keeps the
        // source size if it fits. Any other width is Illegal.
        if (width > 0) {
            if (width <= printableArea.getWidth()) {
                final double ratio = (double) width / (double) source.getWidth();
                int height = (int) ((double) source.getHeight() * ratio);
                if (height <= 0)
                    height = 1;
                if (height <= printableArea.getHeight())
                    return Bitmap.createScaledBitmap(source, width, height, false);
                else
                    throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig, "変換後の高さが大きすぎる");
            }
            else
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig, "指定された幅が大きすぎる");
        }
        else if (width == -11) {
            if (source.getWidth() <= printableArea.getWidth()) {
                if (source.getHeight() <= printableArea.getHeight())
                    return source;
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig, "指定されたBitmapの高さが大きすぎる");
            }
            throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig, "指定されたBitmapの幅が大きすぎる");
        }
        else
            throw new PosException(ErrorCode.Illegal, "widthが範囲外");
    }

    /**
     * {@link Bitmap}をプロパティに従って行列変換する。
     *
     * @param source         拡大縮小済みのビットマップ
     * @param printableWidth プリンタのドット単位の印刷幅
     * @param offset         座標
     * @param rotation       回転方向
     * @return 変換された{@link Bitmap}
     */
    @NonNull
    abstract Bitmap prepareBitmap(@NonNull Bitmap source, int printableWidth, int offset, @NonNull Rotation rotation);

    /**
     * {@link Bitmap}をプロパティに従って整形し、ドット単位の画像データを作成する。
     *
     * @param source         プロパティに基づいて調整する {@link Bitmap}
     * @param placement      幅とx座標のプロパティ
     * @param printableArea  印刷可能な大きさ（ドット単位）
     * @param rotation       回転方向
     * @param configuration  プリンタ設定
     * @return ラスタ画像
     */
    @NonNull
    RasterImage render(@NonNull Bitmap source, @NonNull Placement placement, @NonNull Size printableArea, @NonNull Rotation rotation, @NonNull PrinterConfiguration configuration) throws PosException{
        // The copy gives later steps a mutable bitmap in a known format, which rotateBitmap reuses
        // through getConfig.
        Bitmap argbBitmap = copyToArgb(source);

        Bitmap result = scaleToWidth(argbBitmap, placement.width, printableArea);

        // This must follow scaleToWidth because it checks the scaled width against printableArea.
        // prepareBitmap, by contrast, gets the configuration's printing width in dots.
        checkWidth(result.getWidth(), printableArea, placement.offset, rotation);
        result = prepareBitmap(result, configuration.getPrintingWidth().toDots(), placement.offset, rotation);

        return toRaster(result);
    }

    @NonNull
    @Override
    public Collection<CommandToken> getTokenList() {
        // The view shows later changes to tokens but cannot modify them.
        return Collections.unmodifiableCollection(tokens);
    }

    @Override
    public boolean isImmediate() {
        return false;
    }
}
