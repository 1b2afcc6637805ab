package app.device.profile;

/**
 * Optional printer features; the barcode method uses them to gate symbologies.
 */
public interface FeatureSet {

    /**
     * Each model supplies its own set through PrinterSpecification.getFeatures().
     */
    boolean supportsAutoCut();

    boolean supportsDrawer();

    boolean supportsPaperEnd();

    boolean supportsDoubleHeight();
}
