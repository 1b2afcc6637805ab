package app.device.profile;

import android.support.annotation.NonNull;

import app.usb.printer.StatusParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Everything the library needs to know about one printer model.
 */
public abstract class PrinterSpecification {
    // getAll() の順序で最初に一致したモデルが使われる
    private static final List<PrinterSpecification> ALL = Collections.unmodifiableList(Arrays.asList(
            new DefaultDeviceProfile(),
            new ExtendedDeviceProfile(),
            new Dsl350Model(),
            new ZeroHeaderProfile(),
            new Ftp639Usl200Model(),
            new WsDeviceProfile(),
            new BasicDeviceProfile()));

    /**
     * Length of one status record.
     */
    public abstract byte getStatusLength();

    @NonNull
    public abstract ModelId getModel();

    public abstract boolean supportsPageMode();

    public abstract boolean setsQualityHighBit();

    public abstract boolean setsQualityExtendedBit();

    public abstract boolean supportsRasterScan();

    @NonNull
    public abstract FeatureSet getFeatures();

    @NonNull
    public abstract CaptureCapabilities getCapabilities();

    @NonNull
    public abstract DeviceProfile getProfile();

    @NonNull
    public abstract StatusParser getStatusDecoder();

    /**
     * Model specific commands sent after the connection prefix when the printer is initialised.
     */
    @NonNull
    public byte[] buildInitCommand() {
        // Empty by default, so nothing follows the connection prefix unless a model overrides this
        // method.
        return new byte[0];
    }

    @NonNull
    public byte[] buildPayload(@NonNull ProfileRequest request, boolean header) {
        // Empty by default; both the request and the header flag are ignored here.
        return new byte[0];
    }

    @NonNull
    public static List<PrinterSpecification> getAll() {
        // The same unmodifiable list on every call, so callers cannot add, remove or reorder
        // models.
        return ALL;
    }

    /**
     * Printable length in dots when printing sideways at the given printing width; 0 when the
     * width is not one of the modes.
     */
    public int toRotatedLength(int widthDots) {
        // Compares the printing width against each mode id; the first mode whose id equals it
        // decides.
        for (ResolutionSpec spec : getProfile().getModes().values()) {
            if (spec.getId() == widthDots) {
                // Example: a spacing of 24 gives 24 with full line spacing and 23 without.
                return getCapabilities().usesFullLineSpacing() ? spec.getSpacing() : spec.getSpacing() - 1;
            }
        }
        return 0;
    }
}
