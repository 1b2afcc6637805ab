/*
 * Checks text before printing: it converts the string to the given character set, builds command
 * tokens from it through BaseTextMethod, and scans each token's error code. It returns normally
 * only when no token carries Illegal or Failure.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.List;

final class RasterTextHelper {
    static void validateText(@NonNull String string, int characterSet, @NonNull BinaryConversion binaryConversion,
                   @NonNull StationState stationState, @NonNull PrinterConfiguration configuration, int mapMode,
                   @NonNull CommandBufferPair rasterCache) throws PosException {
        List<CommandToken> tokens =  BaseTextMethod.buildTokens(
                BaseTextMethod.convertToCharsetString(string, binaryConversion, characterSet), characterSet, stationState, configuration, true, mapMode, binaryConversion, rasterCache);

        validateTokens(tokens);
    }

    /**
     * validateDataから得られたトークンの妥当性チェック
     * @param validateTokens validateDataから得られたトークン
     * @throws PosException IllegalまたはFailureのトークンが発見された場合
     */
    private static void validateTokens(@NonNull List<CommandToken> validateTokens) throws PosException {
        boolean hasIllegal = false;

        for (CommandToken token : validateTokens) {
            // A Failure token throws at once, while Illegal is only noted, so Failure wins even
            // when an Illegal token comes earlier in the list; other error codes pass without
            // effect.
            switch (token.errorCode) {
                case Illegal:
                    hasIllegal = true;
                    break;
                case Failure:
                    throw new PosException(ErrorCode.Failure, "validateDataでFailureのエスケープシーケンス発見");
            }
        }

        // Illegalのトークンがあれば例外
        if (hasIllegal) {
            throw new PosException(ErrorCode.Illegal, "validateDataでIllegalのエスケープシーケンス発見");
        }
    }
}
