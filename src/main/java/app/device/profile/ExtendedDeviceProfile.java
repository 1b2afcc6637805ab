/*
 * Describes a printer model as fixed data and also changes the command bytes that
 * PrinterSpecification builds. In each case the parent builds its bytes first: buildInitCommand
 * adds a seven-byte sequence after the parent's init bytes, and buildPayload adds the same
 * sequence before the parent's payload only when its header argument is true. The status decoder
 * uses the same bit layout as DefaultDeviceProfile, and most capture flags match that profile.
 * WsDeviceProfile appends the same init suffix but leaves payloads as the parent builds them.
 */
package app.device.profile;

import android.support.annotation.NonNull;
import android.util.Size;

import app.usb.printer.PrinterUtils;
import app.usb.printer.StatusParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final profile that sets both quality bits, supports raster scan and surrounds print data with a fixed
 * seven-byte command.
 */
public final class ExtendedDeviceProfile extends PrinterSpecification {

    /**
     * Four bytes covers indices 0 to 3, which the decoder below reads.
     */
    @Override
    public byte getStatusLength() {
        return 4;
    }

    @NonNull
    @Override
    public StatusParser getStatusDecoder() {
        // The bit layout is identical to DefaultDeviceProfile's decoder. Example: rawStatus[1] =
        // 0x48 sets bits 3 and 6, so isDrawerOpen and isError are true and the other byte-1 checks
        // are false.
        return new StatusParser() {
            @Override
            public boolean isAutoStatusEnabled(@NonNull byte[] rawStatus) {
                return false;
            }

            @Override
            public boolean isCoverOpen(@NonNull byte[] rawStatus) {
                return (rawStatus[1] & 0b00000100) != 0;
            }

            @Override
            public boolean isStatusOffline(@NonNull byte[] rawStatus) {
                // Offline, paper empty and printing all come from byte 2, at bits 2, 0 and 1.
                return (rawStatus[2] & 0b00000100) != 0;
            }

            @Override
            public boolean isPaperEmpty(@NonNull byte[] rawStatus) {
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
                // Byte 0 is read only for the cutter error, at bit 6 (mask 0x40).
                return (rawStatus[0] & 0b01000000) != 0;
            }

            @Override
            public boolean isDrawerOpen(@NonNull byte[] rawStatus) {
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
            public short parseRawStatus(@NonNull byte[] rawStatus) {
                // Byte 3 is widened to short with sign extension, so results range from -128 to
                // 127; an array shorter than four bytes throws ArrayIndexOutOfBoundsException
                // here.
                return rawStatus[getExpectedSequence()];
            }

            @Override
            public boolean isUnknownFlag(@NonNull byte[] rawStatus) {
                return false;
            }

            @Override
            public byte getExpectedSequence() {
                // This value must stay below the status length of 4, because parseRawStatus uses
                // it as an array index.
                return 3;
            }
        };
    }

    @NonNull
    @Override
    public ModelId getModel() {
        return ModelId.Ftp_62hDsl100;
    }

    /**
     * Page mode and raster scan are both on, unlike DefaultDeviceProfile, which has no raster
     * scan, and WsDeviceProfile, which has no page mode.
     */
    @Override
    public boolean supportsPageMode() {
        return true;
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
                // Drawer support is reported, unlike DefaultDeviceProfile; the decoder reads the
                // drawer state from bit 3 of byte 1.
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
                // The raster limits are 4 by 4 and not flipped.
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

            // isMirrored is the only capability that differs from DefaultDeviceProfile's set.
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
                // Only code page 8 is offered, in a new list on each call.
                List<Integer> pagesCodes = new ArrayList<>();
                pagesCodes.add(8);
                return pagesCodes;
            }

            @NonNull
            @Override
            public Map<Integer, ResolutionSpec> getModes() {
                // Each key equals its spec's getId: 0x0180 (384), 0x0240 (576) and 0x0340 (832).
                // All three modes share spacing 0x0478 (1144).
                Map<Integer, ResolutionSpec> allModes = new HashMap<>();
                allModes.put(0x0180, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0180;
                    }

                    @Override
                    public int getSpacing() {
                        return 0x0478;
                    }

                    @Override
                    public int getMaxDots() {
                        // 0x0B40 is 2880, the largest maximum dots value among the three modes.
                        return 0x0B40;
                    }
                });
                allModes.put(0x0240, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0240;
                    }

                    @Override
                    public int getSpacing() {
                        return 0x0478;
                    }

                    @Override
                    public int getMaxDots() {
                        return 0x0780;
                    }
                });
                allModes.put(0x0340, new ResolutionSpec() {
                    @Override
                    public int getId() {
                        return 0x0340;
                    }

                    @Override
                    public int getSpacing() {
                        return 0x0478;
                    }

                    @Override
                    public int getMaxDots() {
                        return 0x0530; // 1328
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
                // The paper length is a whole number here, while the default profile uses 9.5.
                return 8;
            }

            @Override
            public boolean supportsFullCut() {
                // Both full and partial cuts are supported, as in DefaultDeviceProfile.
                return true;
            }

            @Override
            public boolean supportsPartialCut() {
                return true;
            }
        };
    }

    // Appends a fixed command sequence to the base commands
    @NonNull
    @Override
    public byte[] buildInitCommand() {
        // The base init command is kept unchanged at the front; Arrays.copyOf pads it with seven
        // zero bytes, which are then overwritten.
        byte[] commands = super.buildInitCommand();
        // Example: a 5-byte base init command gives a 12-byte result, with the new bytes at indices
        // 5 to 11.
        byte[] extended = Arrays.copyOf(commands, commands.length + 7);
        // The writes fill offsets commands.length through commands.length + 6, which are exactly
        // the seven padded slots, so no padding is left unwritten.
        extended[commands.length] = 0x1d;
        extended[commands.length + 1] = 0x28;
        extended[commands.length + 2] = 0x4b;
        extended[commands.length + 3] = 0x02;
        extended[commands.length + 4] = 0x00;
        extended[commands.length + 5] = 0x61;
        extended[commands.length + 6] = 0x00;
        // The returned array is a new copy; the parent's array is only read.
        return extended;
    }

    // Prefixes the payload with the same command sequence when requested
    @NonNull
    @Override
    public byte[] buildPayload(@NonNull ProfileRequest request, boolean header) {
        // The header flag is passed to the parent as well, so the parent builds its payload from
        // the same request and flag before anything is added here.
        byte[] payload = super.buildPayload(request, header);
        // When header is false, the parent's payload is returned unchanged.
        if (header) {
            // The same seven bytes as the buildInitCommand suffix; editing one without the other
            // makes them differ.
            byte[] prefix = new byte[]{
                    0x1d, 0x28, 0x4b, 0x02, 0x00, 0x61, 0x00
            };
            // The prefix is passed before the payload, and the combined result replaces payload.
            payload = PrinterUtils.concat(prefix, payload);
        }
        return payload;
    }
}
