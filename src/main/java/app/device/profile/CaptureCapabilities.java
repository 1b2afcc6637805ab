package app.device.profile;

import android.support.annotation.NonNull;
import android.util.Size;

import java.util.List;

/**
 * Capabilities reported for a device.
 *
 */
public interface CaptureCapabilities {

    /**
     * Each getter reports one capability; the interface sets no order or relation between them.
     */
    boolean isSupported();

    @NonNull
    RasterSpec getMode();

    boolean isPreviewing();

    @NonNull
    List<Size> getSizes();

    int getMaxBitmapHeight();

    boolean isZoomable();

    boolean isLineSpacingSupported();

    boolean isTrailingLineCounted();

    boolean usesFullLineSpacing();

    boolean isFlashAvailable();

    boolean supportsSidewaysPrint();

    boolean isLocked();

    boolean isMirrored();

}
