package app.device.profile;

/**
 * Raster limits of a device: the largest character scale across and down.
 */
public interface RasterSpec {

    /**
     * Pairs with getMaxHeight: one bounds the scale across, the other the scale down.
     */
    int getMaxWidth();

    int getMaxHeight();

    boolean isFlipped();
}
