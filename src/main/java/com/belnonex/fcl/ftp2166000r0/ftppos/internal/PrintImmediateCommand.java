/*
 * Defines the printImmediate text command, which passes every argument unchanged to the TextMethod
 * constructor along with its name. It differs from PrintNormalCommand only in the three flags it
 * reports: it is immediate, and it supports neither transactions nor async mode.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

final class PrintImmediateCommand extends TextMethod {
    @NonNull
    private static final String COMMAND_NAME = "printImmediate";

    /**
     * Any PosException comes from the TextMethod constructor; this class adds no checks of its
     * own.
     */
    PrintImmediateCommand(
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
