package app.device.profile;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Profile that only permits the 832 mode for device.
 *
 */
public class Profile832Only extends DefaultDeviceProfile {

    @NonNull
    @Override
    public DeviceProfile getProfile() {

        // The parent profile is kept for code pages, the code table and paper length.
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
                // Throws NullPointerException if the parent has no 832 entry, so a missing mode is
                // reported at once.
                supportedModes.put(832, Objects.requireNonNull(profile.getModes().get(832)));

                return supportedModes;
            }

            // Full cut is always reported false here, whatever the parent says.
            @Override
            public boolean supportsFullCut() {
                return false;
            }

            @Override
            public boolean supportsPartialCut() {
                return false;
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
