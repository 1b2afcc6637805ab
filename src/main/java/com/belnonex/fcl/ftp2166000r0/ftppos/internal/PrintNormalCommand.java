/*
 * Defines the PrintNormal text command, which passes every constructor argument unchanged to
 * TextMethod under that name. Its flags are the reverse of PrintImmediateCommand's: it is not
 * immediate, and it supports transactions and async mode. The class is not final, so a subclass
 * can override these flags.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

class PrintNormalCommand extends TextMethod {
    /**
     * Capitalised, unlike the printImmediate, printBitmap and setBitmap names.
     */
    @NonNull
    private static final String COMMAND_NAME = "PrintNormal";

    PrintNormalCommand(
            @NonNull String text,
            int characterSet,
            @NonNull BinaryConversion binaryConversion,
            @NonNull StationState stationProperties,
            @NonNull PrinterConfiguration printerConfiguration,
            int mapMode,
            @NonNull Rotation rotation,
            @NonNull CommandBufferPair commandBufferPair) throws PosException {
        super(
                text,
                COMMAND_NAME,
                characterSet,
                binaryConversion,
                stationProperties,
                printerConfiguration,
                mapMode,
                rotation,
                commandBufferPair);
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }
}
