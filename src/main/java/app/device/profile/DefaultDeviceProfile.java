/*
 * Describes a printer model as fixed data: page mode on, raster scan and both quality bits off,
 * three paper modes and a status decoder with a bit layout that differs from BasicDeviceProfile's.
 * Each getter that returns a list, map or interface object builds a new one per call, so callers
 * share no state across calls. FilteredDefaultProfile extends this class and narrows the modes
 * from getProfile to one, which depends on the 0x01B0 entry built here.
 */
package app.device.profile;

import android.support.annotation.NonNull;
import android.util.Size;

import app.usb.printer.StatusParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultDeviceProfile extends PrinterSpecification {

    /**
     * Status arrays are read at indices 0, 1, 2 and 3, so four bytes covers every access in the
     * decoder.
     */
    @Override
    public byte getStatusLength() {
        return 4;
    }

    @NonNull
    @Override
    public StatusParser getStatusDecoder() {
        // Each check masks one bit of one byte. Example: rawStatus[2] = 0x05 sets bits 0 and 2, so
        // isPaperEmpty and isStatusOffline are true and isPrinting, which is bit 1, is false.
        return new StatusParser() {
            @Override
            public boolean isAutoStatusEnabled(@NonNull byte[] rawStatus) {
                // Auto-status is never reported here; bit 0 of byte 1, which BasicDeviceProfile
                // uses for auto-status, means paper low in this class.
                return false;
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
                // Byte 2 holds paper empty at bit 0, printing at bit 1 and offline at bit 2.
                return (rawStatus[2] & 0b00000001) != 0;
            }

            @Override
            public boolean isPaperLow(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b00000001) != 0;
            }

            @Override
            public boolean isPrinting(@NonNull byte[] rawStatus) {
                return (rawStatus[2] & 0b00000010) != 0;
            }

            @Override
            public boolean isCutterError(@NonNull byte[] rawStatus) {
                return (rawStatus[0] & 0b01000000) != 0;
            }

            @Override
            public boolean isDrawerOpen(@NonNull byte[] rawStatus) {
                // Drawer open is read from bit 3 of byte 1.
                return (rawStatus[1] & 0b00001000) != 0;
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
                // Byte 3 is sign-extended into a short, so 0x80 yields -128 rather than 128; an
                // array shorter than four bytes throws ArrayIndexOutOfBoundsException.
                return rawStatus[getExpectedSequence()];
            }

            @Override
            public byte getExpectedSequence() {
                return 3;
            }
        };
    }

    @NonNull
    @Override
    public ModelId getModel() {
        // FilteredDefaultProfile inherits this model id unchanged, since it overrides only
        // getProfile.
        return ModelId.Ftp_62gDsl000;
    }

    @Override
    public boolean supportsPageMode() {
        return true;
    }

    /**
     * Both quality bits are off here, while BasicDeviceProfile, ExtendedDeviceProfile and
     * WsDeviceProfile set both.
     */
    @Override
    public boolean setsQualityHighBit() {
        return false;
    }

    @Override
    public boolean setsQualityExtendedBit() {
        return false;
    }

    @Override
    public boolean supportsRasterScan() {
        return false;
    }

    @NonNull
    @Override
    public FeatureSet getFeatures() {
        return new FeatureSet() {
            @Override
            public boolean supportsAutoCut() {
                return true;
            }

            // The drawer is the only one of the four features reported as unsupported.
            @Override
            public boolean supportsDrawer() {
                return false;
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
                // The raster limits are 4 by 4, the same as ExtendedDeviceProfile.
                return new RasterSpec() {
                    @Override
                    public int getMaxWidth() {
                        return 4;
                    }

                    @Override
                    public int getMaxHeight() {
                        return 4;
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
                return 512;
            }

            @Override
            public boolean usesFullLineSpacing() {
                return true;
            }

            // The locked, line spacing, sideways print, alignment and bold flags are each the
            // opposite of BasicDeviceProfile's.
            @Override
            public boolean isLocked() {
                return true;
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
                return true;
            }

            @Override
            public boolean isTrailingLineCounted() {
                return true;
            }

            @Override
            public boolean supportsAlignment() {
                return true;
            }

            @Override
            public boolean supportsBold() {
                return false;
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
                List<Integer> pagesCodes = new ArrayList<>();
                pagesCodes.add(8);
                return pagesCodes;
            }

            @NonNull
            @Override
            public Map<Integer, ResolutionSpec> getModes() {
                // Each of the three modes is keyed by its own getId value: 0x01B0 (432), 0x0240
                // (576) and 0x0340 (832). HashMap gives no iteration order, so callers must not
                // rely on the order of entries.
                Map<Integer, ResolutionSpec> modes = new HashMap<>();
                // FilteredDefaultProfile looks up this exact key and throws NullPointerException
                // if the key is removed or changed.
                modes.put(0x01B0, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x01B0;
                    }

                    @Override
                    public int getSpacing() {
                        // The first two modes share spacing 0x06A6 (1702) and maximum dots 0x0780
                        // (1920).
                        return 0x06A6;
                    }

                    @Override
                    public int getMaxDots() {
                        return 0x0780;
                    }
                });
                modes.put(0x0240, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0240;
                    }

                    @Override
                    public int getSpacing() {
                        return 0x06A6;
                    }

                    @Override
                    public int getMaxDots() {
                        return 0x0780;
                    }
                });
                // The third mode has smaller values: spacing 0x0528 (1320) and maximum dots 0x03FF
                // (1023).
                modes.put(0x0340, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0340;
                    }

                    @Override
                    public int getSpacing() {
                        return 0x0528;
                    }

                    @Override
                    public int getMaxDots() {
                        return 0x03FF;
                    }
                });
                return modes;
            }

            @Override
            public boolean supportsCodeTable() {
                return false;
            }

            @Override
            public double getLengthInches() {
                // A fractional length such as 9.5 needs the double return type; an int would
                // truncate it to 9.
                return 9.5;
            }

            @Override
            public boolean supportsFullCut() {
                // Both cut types are supported here, unlike BasicDeviceProfile and
                // WsDeviceProfile.
                return true;
            }

            @Override
            public boolean supportsPartialCut() {
                return true;
            }
        };
    }
}
