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
     * Flag indicating device supports a full cut
     *
     * @return true if a device supports a full cut
     */
    boolean supportsFullCut();

    /**
     * Flag indicating device supports a partial cut
     *
     * @return true if device supports a partial cut
     */
    boolean supportsPartialCut();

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
