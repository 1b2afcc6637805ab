package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

/**
 * Text command that is immediate and supports neither transactions nor async mode.
 */
final class PrintImmediateCommand extends TextMethod {
    @NonNull
    private static final String COMMAND_NAME = "printImmediate";

    PrintImmediateCommand(
            @NonNull String text,
            int alignment,
            @NonNull BinaryConversion binaryConversion,
            @NonNull StationState stationProperties,
            @NonNull PrinterConfiguration printerConfiguration,
            int printingWidth,
            @NonNull Rotation rotation,
            @NonNull CommandBufferPair commandBufferPair) throws PosException {
        super(
                text,
                COMMAND_NAME,
                alignment,
                binaryConversion,
                stationProperties,
                printerConfiguration,
                printingWidth,
                rotation,
                commandBufferPair);
    }

    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public boolean supportTransaction() {
        return false;
    }

    @Override
    public boolean supportAsyncMode() {
        return false;
    }
}
