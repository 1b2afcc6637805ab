/*
 * Turns a bitmap, or one loaded from a file path, into a printBitmap command made of a header
 * token followed by one token of printer bytes. Those bytes are built in a fixed order: a quality
 * and layout header, then the raster image, then a trailer that only 90-degree jobs get. Upright
 * and upside-down images carry a height header and need a non-zero line height from the model
 * profile. 90-degree images carry a width selector and need page mode. prepareBitmap, overriding
 * BitmapMethod, pads or positions the source for each rotation.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.Size;

import app.device.profile.ModelId;
import app.device.profile.PrinterSpecification;
import app.device.profile.ResolutionSpec;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.Objects;

final class PrintBitmapCommand extends BitmapMethod {
    @NonNull
    static final String COMMAND_NAME = "printBitmap";
    private static final int MAX_IMAGE_HEIGHT = 1023;

    PrintBitmapCommand(
            @NonNull Bitmap bitmap,
            @NonNull Placement printArea,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation,
            @NonNull StationState stationProperties) throws PosException {
        super(COMMAND_NAME);
        // The whole byte stream is built first, so a PosException from the size or capability
        // checks ends construction before either token is added.
        byte[] data = buildPrintData(
                bitmap,
                printArea,
                rotation,
                printerConfiguration,
                stationProperties.letterQuality.getWithoutLog());
        // Tokens are queued header first, then the image bytes built above; the station's
        // letter-quality flag feeds both.
        tokens.add(BaseTextMethod.createHeaderToken(998, stationProperties, printerConfiguration));
        tokens.add(new CommandToken(CommandTokenType.PrintBitmapData, data, ErrorCode.Success));
    }

    PrintBitmapCommand(
            @NonNull String filePath,
            @NonNull Placement printArea,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation,
            @NonNull StationState stationProperties) throws PosException {
        // Loads the file with loadBitmap and delegates, so file-based and in-memory bitmaps follow
        // one path.
        this(loadBitmap(filePath), printArea, printerConfiguration, rotation, stationProperties);
    }

    @NonNull
    private byte[] buildPrintData(
            @NonNull Bitmap bitmap,
            @NonNull Placement printArea,
            @NonNull Rotation rotation,
            @NonNull PrinterConfiguration printerConfiguration,
            boolean letterQuality) throws PosException {
        // The target size comes from the configured printing width in dots and is passed to
        // render; the header below uses the rendered raster's width and height, not this requested
        // size.
        Size targetImageSize = calculateImageSize(printerConfiguration.getPrintingWidth().toDots(), rotation, printerConfiguration);
        RasterImage bitImage = render(bitmap, printArea, targetImageSize, rotation, printerConfiguration);
        MutableByteArray byteArrayAppender = new MutableByteArray();
        byteArrayAppender.add(buildHeaderCommands(new Size(bitImage.width, bitImage.height), rotation, letterQuality, printerConfiguration));
        byteArrayAppender.add(buildBitImageData(bitImage, printerConfiguration, rotation, letterQuality).getBinary());
        // For upright and upside-down jobs the trailer is an empty array, so appending it adds
        // nothing.
        byteArrayAppender.add(buildRotationTrailer(rotation, printerConfiguration));
        return byteArrayAppender.getBinary();
    }

    @NonNull
    private static Bitmap padToByteWidth(@NonNull Bitmap src) {
        // pad the width up to a multiple of 8 dots
        int width = (src.getWidth() + 7) / 8 * 8;
        // Example: a 13-dot-wide source gives (13 + 7) / 8 * 8 = 16, so three extra columns appear
        // to the right of the copy, which keeps the source's config and density.
        Bitmap dst = Bitmap.createBitmap(width, src.getHeight(), src.getConfig());
        dst.setDensity(src.getDensity());
        Canvas dstCanvas = createWhiteCanvas(dst);
        dstCanvas.drawBitmap(src, 0f, 0f, null);

        return dst;
    }

    @NonNull
    static Bitmap offsetBitmap(@NonNull Bitmap src, int printingWidthDots, int left) {
        // The result always spans the full printing width; the source is drawn at x = left, so any
        // part past the right edge is clipped. The method is package-visible because
        // SetBitmapCommand reuses it.
        Bitmap dst = Bitmap.createBitmap(printingWidthDots, src.getHeight(), src.getConfig());
        dst.setDensity(src.getDensity());
        Canvas canvas = createWhiteCanvas(dst);
        canvas.drawBitmap(src, left, 0f, null);

        return dst;
    }

    @NonNull
    private static MutableByteArray buildBitImageData(
            @NonNull RasterImage bitImage,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation,
            boolean letterQuality) throws PosException {
        MutableByteArray result;
        // Upright and upside-down images get a height header and need a positive line height
        // limit; L90 and R90 need page mode and get a width selector that carries the rendered
        // image height.
        if ((rotation == Rotation.None) || (rotation == Rotation.UpsideDown)) {
            int lineHeightLimit = getLineHeightLimit(printerConfiguration);
            if (lineHeightLimit <= 0) {
                throw new PosException(ErrorCode.Failure, "高速一括非対応なのでビットマップ印刷できない");
            }
            result = buildBitmapHeader(printerConfiguration.getPrinterSpecification(), bitImage.height, letterQuality);
        } else {
            if (!printerConfiguration.getPrinterSpecification().supportsPageMode()) {
                throw new PosException(ErrorCode.Failure, "ページモード非対応なので左右90度回転ビットマップ印刷できない");
            }
            result = buildSelectWidthCommand(bitImage.height);
        }
        try {
            // requireNonNull turns a missing raster into a NullPointerException, which is rethrown
            // as a PosException so callers see a single exception type.
            result.add(Objects.requireNonNull(bitImage.data));
            return result;
        }catch (NullPointerException e){
            throw new PosException(ErrorCode.Failure,"bitImageData.mBinary == null");
        }
    }

    @NonNull
    private static byte[] buildHeaderCommands(
            @NonNull Size imageSize,
            @NonNull Rotation rotation,
            boolean letterQuality,
            @NonNull PrinterConfiguration printerConfiguration) {
        MutableByteArray appender = new MutableByteArray();
        // Begins with the quality prefix from Utility.buildCommand, followed by fixed bytes.
        appender.add(Utility.buildCommand(printerConfiguration.getPrinterSpecification(), letterQuality));
        appender.add((byte) 0x1b);
        appender.add((byte) 0x7b);
        appender.add((byte) 0x00);
        appender.add((byte) 0x1d);
        appender.add((byte) 0x4c);
        appender.add((byte) 0x00);
        appender.add((byte) 0x00);
        appender.add((byte) 0x1d);
        appender.add((byte) 0x57);
        // Printing width is written low byte first, e.g. 576 dots gives 576 % 256 = 64 and 576 /
        // 256 = 2, i.e. 0x40 0x02.
        appender.add((byte) (printerConfiguration.getPrintingWidth().toDots() % 256));
        appender.add((byte) (printerConfiguration.getPrintingWidth().toDots() / 256));
        // Only L90 and R90 add this block; its rotation selector is 0x01 for L90 and 0x03 for R90.
        if ((rotation == Rotation.L90) || (rotation == Rotation.R90)) {
            appender.add((byte) 0x1b);
            appender.add((byte) 0x4c);
            appender.add((byte) 0x1b);
            appender.add((byte) 0x54);
            if (rotation == Rotation.L90) {
                appender.add((byte) 0x01);
            } else {
                appender.add((byte) 0x03);
            }
            appender.add((byte) 0x1b);
            appender.add((byte) 0x57);
            appender.add((byte) 0x00);
            appender.add((byte) 0x00);
            appender.add((byte) 0x00);
            appender.add((byte) 0x00);
            // The last two little-endian pairs are the printing width and the rendered image
            // width.
            appender.add((byte) (printerConfiguration.getPrintingWidth().toDots() % 256));
            appender.add((byte) (printerConfiguration.getPrintingWidth().toDots() / 256));
            appender.add((byte) (imageSize.getWidth() % 256));
            appender.add((byte) (imageSize.getWidth() / 256));
            appender.add((byte) 0x1d);
            appender.add((byte) 0x24);
            appender.add((byte) 0x01);
            appender.add((byte) 0x00);
        }
        return appender.getBinary();
    }

    @NonNull
    private static byte[] buildRotationTrailer(
            @NonNull Rotation rotation,
            @NonNull PrinterConfiguration printerConfiguration) {
        // Only 90-degree jobs get these four bytes.
        if ((rotation == Rotation.R90) || (rotation == Rotation.L90)) {
            return new byte[] {(byte) 0x1b, (byte) 0x0c, (byte) 0x1b, (byte) 0x53};
        }
        return new byte[] {};
    }

    @NonNull
    private static MutableByteArray buildBitmapHeader(
            @NonNull PrinterSpecification printerSpecification,
            int height,
            boolean letterQuality) {
        MutableByteArray appender = new MutableByteArray();
        appender.add((byte) 0x1c);
        appender.add((byte) 0x2a);
        // Model Ftp_62hWsl001 always gets 0x83 and ignores letterQuality; other models use 0x43
        // with letter quality and 0x83 without it.
        if (printerSpecification.getModel() == ModelId.Ftp_62hWsl001) {
            appender.add((byte) 0x83);
        } else {
            if (letterQuality) {
                appender.add((byte) 0x43);
            } else {
                appender.add((byte) 0x83);
            }
        }
        // Height is written low byte first, e.g. 300 rows give 300 % 256 = 44 and 300 / 256 = 1,
        // i.e. 0x2C 0x01.
        appender.add((byte) (height % 256));
        appender.add((byte) (height / 256));
        return appender;
    }

    /**
     * Writes three fixed bytes and then numberOfDots low byte first; buildBitImageData passes the
     * rendered image height, e.g. 384 gives 0x80 0x01.
     */
    @NonNull
    private static MutableByteArray buildSelectWidthCommand(int numberOfDots) {
        MutableByteArray appender = new MutableByteArray();
        appender.add((byte)0x1b);
        appender.add((byte)0x2a);
        appender.add((byte)0x61);
        appender.add((byte) (numberOfDots % 256) );
        appender.add((byte) (numberOfDots / 256) );
        return appender;
    }

    @NonNull
    private static Size calculateImageSize(
        int printingWidthDots,
        @NonNull Rotation rotation,
        @NonNull PrinterConfiguration printerConfiguration) {
        // lineWidth is the specification's rotated length for the printing width, and lineHeight
        // comes from the profile lookup; either one may be 0.
        int lineWidth = printerConfiguration.getPrinterSpecification().toRotatedLength(printingWidthDots);
        int lineHeight = lookupMaxHeight(printingWidthDots, printerConfiguration.getPrinterSpecification());
        // Upright: the height is lineHeight capped at MAX_IMAGE_HEIGHT, or lineWidth when the
        // lookup gives 0, e.g. width 576 with lineHeight 1500 gives 576 x 1023. Rotated: the width
        // is the smaller of lineWidth and the printing width and the height is the printing width,
        // e.g. lineWidth 400 with width 576 gives 400 x 576.
        switch (rotation) {
            case None:
            case UpsideDown: {
                if (lineHeight > 0) {
                    if (lineHeight < MAX_IMAGE_HEIGHT) {
                        return new Size(printingWidthDots, lineHeight);
                    }
                    return new Size(printingWidthDots, MAX_IMAGE_HEIGHT);
                }
                if (lineWidth > 0) {
                    if (lineWidth < MAX_IMAGE_HEIGHT) {
                        return new Size(printingWidthDots, lineWidth);
                    }
                    return new Size(printingWidthDots, MAX_IMAGE_HEIGHT);
                }
                break;
            }
            case L90:
            case R90: {
                if (lineWidth == 0) {
                    break;
                }
                if (lineWidth < printingWidthDots) {
                    return new Size(lineWidth, printingWidthDots);
                } else {
                    return new Size(printingWidthDots, printingWidthDots);
                }
            }
        }
        // Reached when both values are 0 for an upright job, or when lineWidth is 0 for a rotated
        // job.
        return new Size(0, 0);
    }

    /**
     * Walks the profile's modes in the map's iteration order and returns the max dots of the first
     * mode whose id equals the printing width in dots.
     */
    private static int lookupMaxHeight(int printingWidthDots, @NonNull PrinterSpecification printerSpecification) {
        for (ResolutionSpec resolutionSpec : printerSpecification.getProfile().getModes().values()) {
            if (resolutionSpec.getId() == printingWidthDots)
                return resolutionSpec.getMaxDots();
        }
        // A miss returns 0, which buildBitImageData treats as unsupported.
        return 0;
    }

    private static int getLineHeightLimit(
            @NonNull PrinterConfiguration printerConfiguration) {
        // Uses the same lookup as calculateImageSize, so the upright image size and this limit
        // come from the same profile entry.
        int printingWidthDots = printerConfiguration.getPrintingWidth().toDots();
        return lookupMaxHeight(printingWidthDots, printerConfiguration.getPrinterSpecification());
    }

    @Override
    @NonNull
    Bitmap prepareBitmap(
            @NonNull Bitmap bitmap,
            int printingWidth,
            int alignment,
            @NonNull Rotation rotation) {

        int offset = resolveOffset(alignment, bitmap.getWidth(), rotation, printingWidth);

        // None, and any unexpected value after the assertion, fall through to offsetBitmap and are
        // placed at the offset within the printing width; L90 and R90 get only byte-width padding;
        // UpsideDown goes to rotateBitmap with the same offset.
        switch (rotation) {
            case None:
                break;
            case R90:
            case L90:
                return padToByteWidth(bitmap);
            case UpsideDown:
                return rotateBitmap(bitmap, printingWidth, offset);
            default:
                Debug.raiseAssertion("ここには来ない");
                break;
        }
        return offsetBitmap(bitmap, printingWidth, offset);
    }

    /**
     * Reports support for transactions and async mode, while SetBitmapCommand reports neither.
     */
    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }
}
