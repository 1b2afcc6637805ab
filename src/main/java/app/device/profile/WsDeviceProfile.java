/*
 * Describes a printer model as fixed data, with raster scan on, no cut support and paper five
 * inches long. Its status decoder matches BasicDeviceProfile's bit for bit, and both profiles set
 * both quality bits. buildInitCommand takes the init bytes built by PrinterSpecification and
 * appends the same seven bytes that ExtendedDeviceProfile appends. Print payloads are left to the
 * parent.
 */
package app.device.profile;

import android.support.annotation.NonNull;
import android.util.Size;

import app.usb.printer.StatusParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final profile with no page mode support, a single mode, and a status layout different from the
 * default profiles.
 */
public final class WsDeviceProfile extends PrinterSpecification {

    /**
     * Four bytes matches the decoder's reads of indices 0 to 3.
     */
    @Override
    public byte getStatusLength() {
        return 4;
    }

    @NonNull
    @Override
    public ModelId getModel() {
        return ModelId.Ftp_62hWsl001;
    }

    @Override
    public boolean supportsPageMode() {
        return false;
    }

    @Override
    public boolean setsQualityHighBit() {
        return true;
    }

    @Override
    public boolean setsQualityExtendedBit() {
        return true;
    }

    /**
     * Raster scan is on while page mode is off, the reverse of DefaultDeviceProfile.
     */
    @Override
    public boolean supportsRasterScan() {
        return true;
    }

    @NonNull
    @Override
    public FeatureSet getFeatures() {
        return new FeatureSet() {
            @Override
            public boolean supportsAutoCut() {
                return true;
            }

            @Override
            public boolean supportsDrawer() {
                return true;
            }

            @Override
            public boolean supportsPaperEnd() {
                return true;
            }

            @Override
            public boolean supportsDoubleHeight() {
                return true;
            }
        };
    }

    @NonNull
    @Override
    public CaptureCapabilities getCapabilities() {
        return new CaptureCapabilities() {
            @NonNull
            @Override
            public List<Size> getSizes() {
                List<Size> sizes = new ArrayList<>();
                sizes.add(new Size(8, 16));
                sizes.add(new Size(12, 24));
                return sizes;
            }

            @NonNull
            @Override
            public RasterSpec getMode() {
                // The raster limits are 8 by 8, larger than the other profiles' limits, and
                // isFlipped is true, which no other raster spec here returns.
                return new RasterSpec() {
                    @Override
                    public int getMaxWidth() {
                        return 8;
                    }

                    @Override
                    public int getMaxHeight() {
                        return 8;
                    }

                    @Override
                    public boolean isFlipped() {
                        return true;
                    }
                };
            }

            // Mirrored like ExtendedDeviceProfile, but not locked, with no sideways print or
            // alignment and with bold available.
            @Override
            public boolean isMirrored() {
                return true;
            }

            @Override
            public int getMaxBitmapHeight() {
                return 512;
            }

            @Override
            public boolean usesFullLineSpacing() {
                return true;
            }

            @Override
            public boolean isLocked() {
                return false;
            }

            @Override
            public boolean isLineSpacingSupported() {
                return true;
            }

            @Override
            public boolean supportsReverse() {
                return true;
            }

            @Override
            public boolean supportsUnderline() {
                return true;
            }

            @Override
            public boolean supportsSidewaysPrint() {
                return false;
            }

            @Override
            public boolean isTrailingLineCounted() {
                return true;
            }

            @Override
            public boolean supportsAlignment() {
                return false;
            }

            @Override
            public boolean supportsBold() {
                return true;
            }
        };
    }

    @NonNull
    @Override
    public DeviceProfile getProfile() {
        return new DeviceProfile() {
            @NonNull
            @Override
            public List<Integer> getCodePages() {
                // Only code page 8 is offered, in a new list on each call.
                List<Integer> pagesCodes = new ArrayList<>();
                pagesCodes.add(8);
                return pagesCodes;
            }

            @NonNull
            @Override
            public Map<Integer, ResolutionSpec> getModes() {
                // There is a single mode, keyed by its getId value 0x0180 (384); its spacing and
                // maximum dots are both 0x0780 (1920).
                Map<Integer, ResolutionSpec> allModes = new HashMap<>();
                allModes.put(0x0180, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0180;
                    }

                    @Override
                    public int getSpacing() {
                        return 0x0780;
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
                return false;
            }

            @Override
            public double getLengthInches() {
                // Five inches is shorter than the 11, 9.5 and 8 used by BasicDeviceProfile,
                // DefaultDeviceProfile and ExtendedDeviceProfile.
                return 5;
            }

            @Override
            public boolean supportsFullCut() {
                // Neither cut type is supported.
                return false;
            }

            @Override
            public boolean supportsPartialCut() {
                return false;
            }
        };
    }

    @NonNull
    @Override
    public StatusParser getStatusDecoder() {
        // The bit layout is the same as BasicDeviceProfile's decoder. Example: rawStatus[1] = 0x91
        // sets bits 0, 4 and 7, so isAutoStatusEnabled, isPrinting and isPaperLow are true.
        return new StatusParser() {
            @Override
            public boolean isAutoStatusEnabled(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b00000001) != 0;
            }

            @Override
            public boolean isCoverOpen(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b00000100) != 0;
            }

            @Override
            public boolean isStatusOffline(@NonNull byte[] rawStatus) {
                return (rawStatus[2] & 0b00000100) != 0;
            }

            @Override
            public boolean isPaperEmpty(@NonNull byte[] rawStatus) {
                // Paper empty and drawer open are fixed at false whatever the array holds.
                return false;
            }

            @Override
            public boolean isPaperLow(@NonNull byte[] rawStatus) {
                // Masking the sign-extended byte with 0x80 still tests only bit 7, so a byte of
                // -128 gives true.
                return (rawStatus[1] & 0b10000000) != 0;
            }

            @Override
            public boolean isPrinting(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b00010000) != 0;
            }

            @Override
            public boolean isCutterError(@NonNull byte[] rawStatus) {
                return (rawStatus[0] & 0b01000000) != 0;
            }

            @Override
            public boolean isDrawerOpen(@NonNull byte[] rawStatus) {
                return false;
            }

            @Override
            public boolean isOverheated(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b00100000) != 0;
            }

            @Override
            public boolean isError(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b01000000) != 0;
            }

            @Override
            public boolean isRecoverable(@NonNull byte[] rawStatus) {
                return false;
            }

            @Override
            public boolean isUnknownFlag(@NonNull byte[] rawStatus) {
                return false;
            }

            @Override
            public short parseRawStatus(@NonNull byte[] rawStatus) {
                // Byte 3 is sign-extended into a short, so 0xFF yields -1; a status array shorter
                // than four bytes throws ArrayIndexOutOfBoundsException.
                return rawStatus[getExpectedSequence()];
            }

            @Override
            public byte getExpectedSequence() {
                // parseRawStatus uses this value as an index, so it must stay below the four bytes
                // from getStatusLength.
                return 3;
            }
        };
    }

    // Appends a fixed command sequence to the base commands
    @NonNull
    @Override
    public byte[] buildInitCommand() {
        // The parent's init bytes stay at the front, and Arrays.copyOf pads the copy with seven
        // zero bytes that the writes below replace.
        byte[] commands = super.buildInitCommand();
        // The result is always seven bytes longer than the base init command.
        byte[] extended = Arrays.copyOf(commands, commands.length + 7);
        // Example: with a 3-byte parent command, the suffix fills indices 3 to 9 of a 10-byte
        // array.
        extended[commands.length] = 0x1d;
        extended[commands.length + 1] = 0x28;
        extended[commands.length + 2] = 0x4b;
        extended[commands.length + 3] = 0x02;
        extended[commands.length + 4] = 0x00;
        extended[commands.length + 5] = 0x61;
        extended[commands.length + 6] = 0x00;
        // The suffix matches, byte for byte, the one ExtendedDeviceProfile appends in its own
        // buildInitCommand.
        return extended;
    }
}
