/*
 * Wraps the profile inherited from DefaultDeviceProfile so that only the 576 mode is exposed. Code
 * pages, cut support, code table and paper length are all passed through from the parent profile.
 * Each getModes call builds a new one-entry map.
 */
package app.device.profile;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Profile that only permits the 576 mode for device.
 *
 */
public class Profile576Only extends DefaultDeviceProfile {


    @NonNull
    @Override
    public DeviceProfile getProfile() {

        // Fetched once per getProfile call, then read by each method of the returned profile.
        final DeviceProfile profile = super.getProfile();

        return new DeviceProfile() {
            @Override
            @NonNull
            public List<Integer> getCodePages() {
                return profile.getCodePages();
            }

            @Override
            @NonNull
            public Map<Integer, ResolutionSpec> getModes() {

                HashMap<Integer, ResolutionSpec> supportedModes = new HashMap<>();
                // requireNonNull throws NullPointerException when the parent profile has no 576
                // entry, instead of storing a null mode.
                supportedModes.put(576, Objects.requireNonNull(profile.getModes().get(576)));

                return supportedModes;
            }

            @Override
            public boolean supportsFullCut() {
                return profile.supportsFullCut();
            }

            @Override
            public boolean supportsPartialCut() {
                return profile.supportsPartialCut();
            }

            @Override
            public boolean supportsCodeTable() {
                return profile.supportsCodeTable();
            }

            @Override
            public double getLengthInches() {
                return profile.getLengthInches();
            }
        };
    }

}
