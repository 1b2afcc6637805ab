/*
 * Builds a plain-text external health-check report from the description, version and device name.
 * It passes the report, with the station state, printer configuration and command buffer pair, to
 * the normal print command it extends. The report comes from a static helper because Java allows
 * no instance calls before super runs. The command opts out of print transactions and asynchronous
 * mode.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

/**
 * 外部からのCheckHealth
 */
public class CheckHealthExternalMethod extends PrintNormalCommand {

    /**
     * コンストラクタ
     */
    CheckHealthExternalMethod(@NonNull String description,
                              int version,
                              @Nullable String deviceName,
                              @NonNull StationState stationState,
                              @NonNull PrinterConfiguration printerConfiguration,
                              @NonNull CommandBufferPair commandQueue) throws PosException {
        // The report text is the line content, sent in character set 998 with no binary
        // conversion, map mode 1 and no rotation.
        super(buildReport(description, version, deviceName),
                998,
                BinaryConversion.None,
                stationState,
                printerConfiguration,
                1,
                Rotation.None,
                commandQueue);
    }

    /**
     * ヘルスチェック結果の文字列を構築する
     */
    @NonNull
    private static String buildReport(@NonNull String description, int version, @Nullable String deviceName) {
        // The report is a header line, then three labels each followed by its value on the next
        // line indented by one space; for example, version 3 gives the lines "Version:" and " 3".
        StringBuilder sb = new StringBuilder();

        sb.append("External HCheck");

        sb.append(" ");
        sb.append("Complete.");
        sb.append("\n");

        sb.append("Description:");
        sb.append("\n");
        sb.append(" ");
        sb.append(description);
        sb.append("\n");

        sb.append("Version:");
        sb.append("\n");
        sb.append(" ");
        sb.append(version);
        sb.append("\n");

        sb.append("DeviceName:");
        sb.append("\n");
        sb.append(" ");
        // A null deviceName is appended as the text "null", since StringBuilder prints null
        // references that way.
        sb.append(deviceName);
        sb.append("\n");

        // This second newline leaves a blank line after the device name, so the report ends with
        // two line breaks.
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public boolean supportTransaction() {
        // This command cannot be grouped into a print transaction.
        return false;
    }

    @Override
    public boolean supportAsyncMode() {
        // This command always runs synchronously.
        return false;
    }
}
