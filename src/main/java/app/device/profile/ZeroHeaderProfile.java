package app.device.profile;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Dsl350Model, overriding the model id, emptying the init command and replacing the
 * modes; other values come from the parent.
 */
public class ZeroHeaderProfile extends Dsl350Model {

    @NonNull
    @Override
    public ModelId getModel() {
        return ModelId.Ftp_639Usl100;
    }

    // No extra commands for this model
    @NonNull
    @Override
    public byte[] buildInitCommand() {
        // Returns a new empty array instead of calling super, so none of the parent's init command
        // bytes are sent.
        return new byte[0];
    }

    @NonNull
    @Override
    public DeviceProfile getProfile() {
        // Fetched once per getProfile call; the code pages, paper length and full-cut values are
        // read through from it.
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
                // Ignores the parent's modes and always returns the one mode 0x0240 (576), with
                // spacing 0 and max dots 0x0780 (1920).
                Map<Integer, ResolutionSpec> allModes = new HashMap<>();
                allModes.put(0x0240, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0240;
                    }

                    @Override
                    public int getSpacing() {
                        return 0;
                    }

                    @Override
                    public int getMaxDots() {
                        return 0x0780;
                    }
                });
                return allModes;
            }

            @Override
            public boolean supportsCodeTable() {
                // The code table and partial cut are fixed here instead of being taken from the
                // parent.
                return false;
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
                return true;
            }
        };
    }
}
