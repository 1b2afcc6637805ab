/*
 * Builds a setBitmap command that holds one token for a numbered bitmap slot. A bitmap, or a
 * non-null file path loaded into one, is rendered at the printing width and the model's maximum
 * bitmap height and sent as StampDownload data. A null bitmap or path instead gives a DeleteBitmap
 * token for the same slot. Both byte forms begin with 0x1d 0x26 and the slot number. prepareBitmap
 * positions the image within the printing width and rotates it only for UpsideDown.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

final class SetBitmapCommand extends BitmapMethod {
    @NonNull
    static final String COMMAND_NAME = "setBitmap";

    SetBitmapCommand(
            @Nullable Bitmap bitmap,
            int no,
            @NonNull Placement printArea,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation) throws PosException {
        super(COMMAND_NAME);
        addBitmapCommand(bitmap, no, printArea, printerConfiguration, rotation);
    }

    SetBitmapCommand(
            @Nullable String filePath,
            int no,
            @NonNull Placement printArea,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation) throws PosException {
        super(COMMAND_NAME);
        // A null path skips loading and goes straight to the delete branch.
        if (filePath != null) {
            // ビットマップ定義
            addBitmapCommand(loadBitmap(filePath), no, printArea, printerConfiguration, rotation);
        } else {
            addBitmapCommand(null, no, printArea, printerConfiguration, rotation);
        }
    }

    /**
     * The int slot is narrowed to a single byte for both encodings.
     */
    private void addBitmapCommand(
            @Nullable Bitmap bitmap,
            int index,
            @NonNull Placement printArea,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation) throws PosException {
        byte[] data;
        CommandTokenType tokenType;
        if (bitmap == null) {
            data = buildDeleteBitmapData((byte) index);
            tokenType = CommandTokenType.DeleteBitmap;
        } else {
            data = buildStampDownloadData(bitmap, printArea, (byte) index, rotation, printerConfiguration);
            tokenType = CommandTokenType.StampDownload;
        }
        tokens.add(new CommandToken(tokenType, data, ErrorCode.Success));
    }

    @NonNull
    private byte[] buildStampDownloadData(
            @NonNull Bitmap bitmap,
            @NonNull Placement printArea,
            byte index,
            @NonNull Rotation rotation,
            @NonNull PrinterConfiguration printerConfiguration) throws PosException {
        // Unlike PrintBitmapCommand, the height bound is the model capability's maximum bitmap
        // height, with no MAX_IMAGE_HEIGHT cap.
        Size size = new Size(
                printerConfiguration.getPrintingWidth().toDots(),
                printerConfiguration.getPrinterSpecification().getCapabilities().getMaxBitmapHeight()
        );
        RasterImage rasterImage = render(bitmap, printArea, size, rotation, printerConfiguration);
        // The appender wraps only the define data, so the result equals those bytes.
        MutableByteArray byteArrayAppender = new MutableByteArray();
        byteArrayAppender.add(buildDefineBitmapData(rasterImage, index, printerConfiguration).getBinary());
        return byteArrayAppender.getBinary();
    }

    @NonNull
    private static MutableByteArray buildDefineBitmapData(
            @NonNull RasterImage rasterImage,
            byte index,
            @NonNull PrinterConfiguration printerConfiguration) throws PosException {
        MutableByteArray appender = new MutableByteArray();
        appender.add((byte) 0x1d);
        appender.add((byte) 0x26);
        appender.add(index);
        // Width is sent as bytes per row, e.g. 576 dots gives 72, followed by the height low byte,
        // e.g. 200 rows gives 200.
        appender.add((byte) (rasterImage.width / 8));
        appender.add((byte) (rasterImage.height % 256));
        // Raster-scan models get the height high byte and then the raster data; other models get a
        // zero byte and then a PosException, so no define data is returned for them.
        if (printerConfiguration.getPrinterSpecification().supportsRasterScan()) {
            appender.add((byte) (rasterImage.height / 256));
            // A missing raster is reported through Utility.raiseIllegalWithMessage before the
            // append.
            if (rasterImage.data == null) {
                Utility.raiseIllegalWithMessage("bitImageData.mBinary == null");
            }
            appender.add(rasterImage.data);
        } else {
            appender.add((byte) 0x00);
            throw new PosException(ErrorCode.Failure, "Column scan is not supported");
        }
        return appender;
    }

    @NonNull
    private static byte[] buildDeleteBitmapData(byte index) {
        // Six bytes: the shared 0x1d 0x26 prefix, the slot, then three zero bytes.
        final byte[] dataHeader = new byte[]{0x1d, 0x26};
        return new byte[]{dataHeader[0], dataHeader[1], index, 0x00, 0x00, 0x00};
    }

    /**
     * Reports support for neither transactions nor async mode.
     */
    @Override
    public boolean supportTransaction() {
        return false;
    }

    @Override
    public boolean supportAsyncMode() {
        return false;
    }

    @Override
    @NonNull
    Bitmap prepareBitmap(
            @NonNull Bitmap bitmap,
            int printingWidth,
            int alignment,
            @NonNull Rotation rotation) {

        int offset = resolveOffset(alignment, bitmap.getWidth(), rotation, printingWidth);
        // Only UpsideDown rotates; every other rotation, L90 and R90 included, is placed at the
        // offset within the printing width through PrintBitmapCommand.offsetBitmap, whereas
        // PrintBitmapCommand only pads 90-degree images.
        switch (rotation) {
            case UpsideDown:
                bitmap = rotateBitmap(bitmap, printingWidth, offset);
                break;
            default:
                bitmap = PrintBitmapCommand.offsetBitmap(bitmap, printingWidth, offset);
                break;
        }
        return bitmap;
    }
}
