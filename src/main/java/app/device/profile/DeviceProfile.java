package app.device.profile;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Describes device capabilities.
 *
 */

public interface DeviceProfile {

    /**
     * Gets supported codepages for a device
     *
     * @return list of codepages
     */
    @NonNull
    List<Integer> getCodePages();

    /**
     * Gets supported resolutions for a device.
     *
     * @return Map of ResolutionSpec
     */
    @NonNull
    Map<Integer, ResolutionSpec> getModes();

    /**
     * Flag indicating device supports multiple resolutions
     *
     * @return true if a device supports multiple modes
     */
    boolean isDualMode();

    /**
     * Flag indicating device is compact
     *
     * @return true if device is compact
     */
    boolean isCompact();

    /**
     * Flag indicating a device supports selecting a character code table.
     *
     * @return true if device supports the code table command
     */
    boolean supportsCodeTable();

    /**
     * Gets the paper length for the device
     *
     * @return paper length in inches
     */
    double getLengthInches();
}
