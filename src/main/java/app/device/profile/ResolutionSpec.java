package app.device.profile;

/**
 * Describes a supported resolution mode.
 *
 */

public interface ResolutionSpec {

    /**
     * Gets the mode identifier
     *
     * @return mode identifier
     */
    int getId();

    /**
     * Gets the maximum number of dots
     *
     * @return maximum number of dots
     */
    int getMaxDots();

    /**
     * Gets the spacing
     *
     * @return spacing
     */
    int getSpacing();
}
