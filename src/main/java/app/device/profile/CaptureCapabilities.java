/*
 * Declares read-only capability queries for a device: boolean feature flags, a non-null raster
 * mode, a non-null list of sizes and a maximum bitmap height.
 */
package app.device.profile;

import android.support.annotation.NonNull;
import android.util.Size;

import java.util.List;

/**
 * Capabilities reported for a device.
 *
 */
public interface CaptureCapabilities {

    boolean supportsReverse();

    @NonNull
    RasterSpec getMode();

    boolean supportsBold();

    @NonNull
    List<Size> getSizes();

    int getMaxBitmapHeight();

    boolean supportsUnderline();

    boolean isLineSpacingSupported();

    boolean isTrailingLineCounted();

    boolean usesFullLineSpacing();

    boolean supportsAlignment();

    boolean supportsSidewaysPrint();

    boolean isLocked();

    boolean isMirrored();

}
