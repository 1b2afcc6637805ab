/*
 * Describes one printer model as fixed data that callers read through the PrinterSpecification
 * overrides: status length, model id, feature and capture flags, code pages, paper modes and a
 * status decoder. Each getter that returns a list, map or interface object builds a new one on
 * every call, so calls share no state and callers may change what they receive. The status decoder
 * reads indices 0 to 3 of the raw status array and keeps auto-status, printing and paper-low in
 * byte 1, where DefaultDeviceProfile places them differently.
 */
package app.device.profile;

import android.support.annotation.NonNull;
import android.util.Size;

import app.usb.printer.StatusParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Non-final profile without page mode or raster scan support; ZeroHeaderProfile shows that other
 * profiles are built by extending and wrapping a base one.
 */
public class BasicDeviceProfile extends PrinterSpecification {

    /**
     * Four bytes covers every index the decoder below reads, up to index 3 in parseRawStatus; a
     * shorter array makes those reads throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public byte getStatusLength() {
        return 4;
    }

    @NonNull
    @Override
    public ModelId getModel() {
        return ModelId.Ftp_638Wsl100;
    }

    /**
     * Page mode and raster scan are both off here, while both quality bits are set.
     */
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

    @Override
    public boolean supportsRasterScan() {
        return false;
    }

    @NonNull
    @Override
    public FeatureSet getFeatures() {
        // All four features are reported as supported, including the drawer, which
        // DefaultDeviceProfile reports as unsupported.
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
                // The list is new on each call, so a caller that adds sizes does not change later
                // results; 8x16 comes before 12x24, given as width then height.
                List<Size> sizes = new ArrayList<>();
                sizes.add(new Size(8, 16));
                sizes.add(new Size(12, 24));
                return sizes;
            }

            @NonNull
            @Override
            public RasterSpec getMode() {
                // The raster limits are 2 by 2, half the 4 by 4 used by DefaultDeviceProfile and
                // ExtendedDeviceProfile.
                return new RasterSpec() {
                    @Override
                    public int getMaxWidth() {
                        return 2;
                    }

                    @Override
                    public int getMaxHeight() {
                        return 2;
                    }

                    @Override
                    public boolean isFlipped() {
                        return false;
                    }
                };
            }

            @Override
            public boolean isMirrored() {
                return false;
            }

            @Override
            public int getMaxBitmapHeight() {
                // 512 matches DefaultDeviceProfile, ExtendedDeviceProfile and WsDeviceProfile.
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
                return false;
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
                // Only code page 8 is offered.
                List<Integer> pagesCodes = new ArrayList<>();
                pagesCodes.add(8);
                return pagesCodes;
            }

            @NonNull
            @Override
            public Map<Integer, ResolutionSpec> getModes() {
                // There is one mode, keyed by the same value its getId returns (0x0240, which is
                // 576), so a map lookup and getId agree; changing one without the other breaks
                // that match.
                Map<Integer, ResolutionSpec> allModes = new HashMap<>();
                allModes.put(0x0240, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0240;
                    }

                    @Override
                    public int getSpacing() {
                        // 0x0780 is 1920.
                        return 0x0780;
                    }

                    @Override
                    public int getMaxDots() {
                        return 0x0;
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
                // At 11 inches, this is longer than the 9.5, 8 and 5 used by the other profiles
                // that define their own length.
                return 11;
            }

            @Override
            public boolean supportsFullCut() {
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
        // Each check masks one bit of one byte. Example: rawStatus[1] = 0x24 sets bits 2 and 5, so
        // isCoverOpen and isOverheated are true and every other byte-1 check is false.
        return new StatusParser() {
            @Override
            public boolean isAutoStatusEnabled(@NonNull byte[] rawStatus) {
                // Bit 0 of byte 1 means auto-status here; DefaultDeviceProfile reads the same bit
                // as paper low.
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

            // Paper empty, drawer open, recoverable and unknown flag are fixed at false and ignore
            // the array.
            @Override
            public boolean isPaperEmpty(@NonNull byte[] rawStatus) {
                return false;
            }

            @Override
            public boolean isPaperLow(@NonNull byte[] rawStatus) {
                // The byte is sign-extended to int before the & with 0x80, but only bit 7 survives
                // the mask, so a byte of -128 gives true.
                return (rawStatus[1] & 0b10000000) != 0;
            }

            @Override
            public boolean isPrinting(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b00010000) != 0;
            }

            @Override
            public boolean isCutterError(@NonNull byte[] rawStatus) {
                // Byte 0 is read only for the cutter error, at bit 6.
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
                // Byte 3, the index from getExpectedSequence, is sign-extended into a short, so
                // 0xFF yields -1 and results range from -128 to 127.
                return rawStatus[getExpectedSequence()];
            }

            @Override
            public byte getExpectedSequence() {
                // Because parseRawStatus uses this value as an index, it must stay below the
                // four-byte status length.
                return 3;
            }
        };
    }

}
