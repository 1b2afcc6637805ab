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

    int getMaxFps();

    boolean isZoomable();

    boolean isRecording();

    boolean isStabilized();

    boolean isHdr();

    boolean isFlashAvailable();

    boolean isAutoFocus();

    boolean isLocked();

    boolean isMirrored();

}
