package com.belnonex.fcl.ftp2166000r0.ftppos;

import app.device.profile.ModelId;
import app.device.profile.PrinterSpecification;
import app.device.profile.ResolutionSpec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import java.util.Collection;

public final class PrinterConfiguration {

    @NonNull
    private final PrinterSpecification specification;

    @NonNull
    private final ConnectionType connectionType;
    @NonNull
    private final String deviceName;
    @NonNull
    private final PrintingWidth printingWidth;
    @NonNull
    private final PrintingResolution resolution;
    @NonNull
    private final PrintingQuality quality;
    @NonNull
    private final PrinterModel model;

    /**
     * Creates new instance.
     *
     * @param model Printer model.
     * @param connectionType Type of connection.
     * @param deviceName Device name.
     * @param printingWidth Width of printing.
     * @param resolution Resolution.
     * @param quality Print quality.
     * @throws PosException An argument other than resolution is null. <p> Printer isn't
     *     supported. </p> <p> Width isn't supported by printer. </p>
     */
    public PrinterConfiguration(@Nullable PrinterModel model,
                                @Nullable ConnectionType connectionType,
                                @Nullable String deviceName,
                                @Nullable PrintingWidth printingWidth,
                                @NonNull PrintingResolution resolution,
                                @Nullable PrintingQuality quality) throws PosException {
        // Resolution is not checked here, so a null resolution is stored as is and only surfaces
        // later when getResolution dereferences it.
        if(model == null || connectionType == null || deviceName == null || printingWidth == null ||
                quality == null) {
            throw new PosException(ErrorCode.Illegal);
        }

        // The public enum is mapped onto the profile's ModelId so that the specification table can
        // be searched; an enum constant without a case ends in the default branch and is rejected.
        final ModelId modelId = toSpecificationModel(model);
        PrinterSpecification currentSpecification = null;
        // The first specification whose model id matches wins; if the table has no entry for the
        // model, construction fails rather than leaving specification null.
        for(PrinterSpecification spec : PrinterSpecification.getAll()) {
            if(spec.getModel() == modelId) {
                currentSpecification = spec;
                break;
            }
        }
        if(currentSpecification != null) {
            this.specification = currentSpecification;
        } else {
            throw new PosException(ErrorCode.Illegal, "Not supported printer model.");
        }

        this.connectionType = connectionType;
        this.deviceName = deviceName;

        // Width is accepted only when the specification's resolution table has an entry whose id
        // equals the width in dots, e.g. Width576 needs an entry with id 576.
        if (supportsWidth(printingWidth, currentSpecification)) {
            this.printingWidth = printingWidth;
            // Resolution is stored only together with a supported width, so every field is
            // assigned before the constructor returns normally.
            this.resolution = resolution;
        } else {
            throw new PosException(ErrorCode.Illegal, "Not supported width.");
        }

        this.quality = quality;
        this.model = model;
    }

    /**
     * Creates a copy of the given configuration.
     *
     * @param printerConfiguration Configuration to copy.
     */
    public PrinterConfiguration(@NonNull PrinterConfiguration printerConfiguration) {
        // Copies field by field without revalidating, since the source already passed the checks
        // of the validating constructor; referenced objects are shared, not duplicated.
        this.connectionType = printerConfiguration.connectionType;
        this.deviceName = printerConfiguration.deviceName;
        this.model = printerConfiguration.model;
        this.specification = printerConfiguration.specification;
        this.printingWidth = printerConfiguration.printingWidth;
        this.resolution = printerConfiguration.resolution;
        this.quality = printerConfiguration.quality;
    }

    @NonNull
    private static ModelId toSpecificationModel(@NonNull PrinterModel model) throws PosException {
        switch(model) {
            case Ftp_62gDsl000: return ModelId.Ftp_62gDsl000;
            case Ftp_629Dsl310: return ModelId.Ftp_629Dsl310;
            case Ftp_62hDsl100: return ModelId.Ftp_62hDsl100;
            case Ftp_629Dsl350: return ModelId.Ftp_629Dsl350;
            case Ftp_639Usl100: return ModelId.Ftp_639Usl100;
            case Ftp_639Usl200: return ModelId.Ftp_639Usl200;

            default:
                throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * Scans every resolution entry linearly; an empty table means no width is supported.
     */
    private boolean supportsWidth(@NonNull PrintingWidth width, @NonNull PrinterSpecification currentSpecification) {
        final Collection<ResolutionSpec> specs = currentSpecification.getProfile().getModes().values();
        for(ResolutionSpec spec : specs) {
            if(spec.getId() == width.toDots()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns printer's specification.
     *
     * @return Printer's specification.
     */
    @NonNull
    public PrinterSpecification getPrinterSpecification() {
        return this.specification;
    }

    /**
     * Returns type of connection.
     *
     * @return connection type.
     */
    @NonNull
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * Returns device name.
     *
     * @return device name.
     */
    @NonNull
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns printing width.
     *
     * @return printing width.
     */
    @NonNull
    public PrintingWidth getPrintingWidth() {
        return this.printingWidth;
    }

    /**
     * Returns printing resolution.
     *
     * @return printing resolution.
     */
    public int getResolution() {
        // Returns dots per millimetre, not the enum, e.g. 8 for Resolution203.
        return resolution.toDotsPerMm();
    }

    /**
     * Returns printing quality.
     *
     * @return print quality.
     */
    @NonNull
    public PrintingQuality getQuality() {
        return quality;
    }

    /**
     * Gets print model.
     *
     * @return print model.
     */
    @NonNull
    public PrinterModel getModel() {
        return model;
    }

    /**
     * Generate print speed command.
     *
     * @param pLow if true, the print speed is set to low mode.
     * @return print speed command
     */
    @NonNull
    public byte[] generatePrintingSpeedCommand(boolean pLow) {
        final byte[] bytes;

        // Ftp_62hDsl100 uses a different, four-byte speed command ending in a zero byte; all other
        // models use the three-byte form.
        if (model != PrinterModel.Ftp_62hDsl100) {
            bytes = new byte[3];
            bytes[0] = 0x1B;
            bytes[1] = 0x73;
            if (pLow) {
                bytes[2] = 0x62;
            }  else {
                bytes[2] = 0x61;
            }
        } else {
            bytes = new byte[4];
            bytes[0] = 0x1C;
            bytes[1] = 0x73;
            if (pLow) {
                bytes[2] = 0x32;
            }  else {
                bytes[2] = 0x78;
            }
            bytes[3] = 0;
        }

        return bytes;
    }
}
