package app.device.profile;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FTP-639USL200 printer model class.
 *
 */

public class Ftp639Usl200Model extends Dsl350Model {


    @NonNull
    @Override
    public ModelId getModel() {
        return ModelId.Ftp_639Usl200;
    }


    /**
     * Appends the bytes GS, 'u', GS to the inherited init command.
     */
    @NonNull
    @Override
    public byte[] buildInitCommand() {

        byte[] inherited = super.buildInitCommand();

        // The copy keeps the inherited bytes in order and adds three zeroed slots at the end; e.g.
        // a 4-byte inherited init command gives a 7-byte result with indexes 4, 5 and 6 still to
        // fill.
        byte[] command = Arrays.copyOf(inherited, inherited.length + 3);

        int len = inherited.length;

        // The three bytes go after everything the parent init command emits, so the parent's
        // sequence runs first.
        command[len++] = 0x1D;
        command[len++] = 0x75;
        command[len] = 0x1D;

        return command;
    }

    @NonNull
    @Override
    public DeviceProfile getProfile() {

        // Taken once so the returned profile passes through code pages, full cut and paper length
        // from the parent.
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

                // A fresh map on every call, so callers can change it without affecting later
                // calls.
                HashMap<Integer, ResolutionSpec> modes = new HashMap<>();

                // Only the 576 mode is offered, and it is defined here rather than looked up from
                // the parent.
                modes.put(576, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 576;
                    }

                    @Override
                    public int getSpacing() {
                        return 0;
                    }

                    @Override
                    public int getMaxDots() {
                        return 1920;
                    }
                });

                return modes;
            }

            @Override
            public boolean supportsFullCut() {
                return profile.supportsFullCut();
            }

            @Override
            public boolean supportsPartialCut() {
                // Fixed values here replace the parent's, whatever the parent reports.
                return false;
            }

            @Override
            public boolean supportsCodeTable() {
                return true;
            }

            @Override
            public double getLengthInches() {
                return profile.getLengthInches();
            }
        };
    }
}
