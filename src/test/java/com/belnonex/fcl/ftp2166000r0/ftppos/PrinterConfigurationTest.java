/*
 * Checks which model and width pairs PrinterConfiguration accepts and the ModelId each maps to. It
 * also checks the limits that PrintingQuality.createWithEnergy puts on its two arguments. A bad
 * argument surfaces as a PosException carrying Illegal, thrown by the constructor or the factory
 * itself.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import org.junit.Test;

import app.device.profile.ModelId;

import static org.junit.Assert.assertEquals;

public class PrinterConfigurationTest extends PosTestBase {
    /**
     * Every setting except the model and the width is fixed to a value these tests accept, so only
     * the pair under test can cause a refusal.
     */
    private static PrinterConfiguration describe(PrinterModel model, PrintingWidth width) throws PosException {
        return new PrinterConfiguration(model, ConnectionType.BluetoothClassic, ADDRESS, width,
                PrintingResolution.Resolution203, PrintingQuality.createWithEnergy(16, 200));
    }

    @Test
    public void acceptsEachSupportedModelAndWidth() throws Exception {
        // Each supported model maps to the ModelId of the same name, paired here with a width it
        // takes.
        assertEquals(ModelId.Ftp_62gDsl000, describe(PrinterModel.Ftp_62gDsl000, PrintingWidth.Width432).getPrinterSpecification().getModel());
        assertEquals(ModelId.Ftp_62hDsl100, describe(PrinterModel.Ftp_62hDsl100, PrintingWidth.Width384).getPrinterSpecification().getModel());
        assertEquals(ModelId.Ftp_629Dsl350, describe(PrinterModel.Ftp_629Dsl350, PrintingWidth.Width832).getPrinterSpecification().getModel());
        assertEquals(ModelId.Ftp_639Usl100, describe(PrinterModel.Ftp_639Usl100, PrintingWidth.Width576).getPrinterSpecification().getModel());
        assertEquals(ModelId.Ftp_639Usl200, describe(PrinterModel.Ftp_639Usl200, PrintingWidth.Width576).getPrinterSpecification().getModel());
    }

    @Test
    public void refusesAnUnsupportedModelWidthOrQuality() throws Exception {
        // 629Dsl310 is refused at 576. 62gDsl000 takes 432 but is refused at 384, 639Usl100 is
        // refused at 832, and a null model is refused.
        assertRefused(ErrorCode.Illegal, () -> describe(PrinterModel.Ftp_629Dsl310, PrintingWidth.Width576));
        assertRefused(ErrorCode.Illegal, () -> describe(PrinterModel.Ftp_62gDsl000, PrintingWidth.Width384));
        assertRefused(ErrorCode.Illegal, () -> describe(PrinterModel.Ftp_639Usl100, PrintingWidth.Width832));
        assertRefused(ErrorCode.Illegal, () -> describe(null, PrintingWidth.Width576));
        // The first argument is refused at 0 and 17, while 1 and 16 pass elsewhere. The second
        // argument passes at -1 and 200 but is refused at -2 and 256.
        assertRefused(ErrorCode.Illegal, () -> PrintingQuality.createWithEnergy(0, -1));
        assertRefused(ErrorCode.Illegal, () -> PrintingQuality.createWithEnergy(17, -1));
        assertRefused(ErrorCode.Illegal, () -> PrintingQuality.createWithEnergy(1, 256));
        assertRefused(ErrorCode.Illegal, () -> PrintingQuality.createWithEnergy(1, -2));
    }
}
