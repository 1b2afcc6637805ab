/*
 * Keeps every DefaultDeviceProfile setting but narrows getProfile to a single paper mode. It wraps
 * the parent's DeviceProfile and forwards code pages, code table, paper length and cut flags to it
 * unchanged.
 */
package app.device.profile;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FilteredDefaultProfile extends DefaultDeviceProfile {

    @NonNull
    @Override
    public DeviceProfile getProfile() {
        // Filter modes
        final DeviceProfile profile = super.getProfile();
        return new DeviceProfile() {
            @NonNull
            @Override
            public List<Integer> getCodePages() {
                return profile.getCodePages();
            }

            @NonNull
            @Override
            public Map<Integer, ResolutionSpec> getModes() {
                Map<Integer, ResolutionSpec> modes = new HashMap<>();
                // Each call rebuilds the parent's three-mode map and copies out only the 0x01B0
                // spec; requireNonNull throws NullPointerException if the parent lacks that key.
                modes.put(0x01B0, Objects.requireNonNull(profile.getModes().get(0x01B0)));
                return modes;
            }

            @Override
            public boolean supportsCodeTable() {
                return profile.supportsCodeTable();
            }

            @Override
            public double getLengthInches() {
                return profile.getLengthInches();
            }

            @Override
            public boolean supportsFullCut() {
                return profile.supportsFullCut();
            }

            @Override
            public boolean supportsPartialCut() {
                return profile.supportsPartialCut();
            }
        };
    }
}
