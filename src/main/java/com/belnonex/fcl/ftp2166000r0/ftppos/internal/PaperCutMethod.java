/*
 * Builds the one command token for a paper cut and checks the requested cut amount against what
 * the device profile supports. The constructor runs buildTokens once; buildTokens validates and
 * then calls the static buildCutCommand, which also handles the CutEscapeSequence and FeedCut
 * token types. The method reports support for transactions and for asynchronous mode.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import app.device.profile.DeviceProfile;
import app.device.profile.PrinterSpecification;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * カットメソッド。
 * {@link SendableMethod#supportTransaction}が{@code true}であることに注意。
 *
 */
final class PaperCutMethod extends NamedMethod implements SendableMethod {
    @NonNull
    private static final String commandName = "cutPaper";
    /**
     * 送信するコマンドトークンのリスト。
     * <p/>
     * {@link #buildTokens} でコンストラクタ内で一度セットされるだけなので不変。
     */
    @NonNull
    private final ArrayList<CommandToken> tokens;

    /**
     * コンストラクタ。
     *
     * @param percentage カット量。(1～100)
     */
    PaperCutMethod(int percentage, @NonNull PrinterSpecification printerSpecification) throws PosException {
        super(commandName);
        tokens = buildTokens(percentage, printerSpecification);
    }

    @NonNull
    private static ArrayList<CommandToken> buildTokens(int percentage, @NonNull PrinterSpecification printerSpecification) throws PosException{
        final DeviceProfile profile = printerSpecification.getProfile();

        // Support is checked before range. 100 needs full-cut support and 1 to 99 need partial-cut
        // support, so 0, negatives and values over 100 reach the range error below.
        if (percentage == 100 && !profile.supportsFullCut())
            throw new PosException(ErrorCode.Illegal, "Full cut is not supported");

        if (percentage > 0 && percentage < 100 && !profile.supportsPartialCut())
            throw new PosException(ErrorCode.Illegal, "Partial cut is not supported");



        if (percentage <= 0 || percentage > 100)
            throw new PosException(ErrorCode.Illegal, "percentage is illegal");

        final ArrayList<CommandToken> result = new ArrayList<>();
        result.add(buildCutCommand(percentage, CommandTokenType.CutPaperMethod, printerSpecification.getProfile(), 0));

        return result;
    }

    @NonNull
    static CommandToken buildCutCommand(int percentage, @NonNull CommandTokenType type, @NonNull DeviceProfile profile, int mmSize) {
        final byte[] data;

        switch(type){
        case CutPaperMethod:
        case CutEscapeSequence:
            data = new byte[6];
            break;
        case FeedCut:
            data = new byte[9];
            break;
        default:
            Debug.raiseAssertion("カットトークン以外");
            // After the assertion, a non-cut type still gets an empty Failure token.
            return new CommandToken(type, new byte[0], ErrorCode.Failure);
        }
        data[0] = (byte) 0x1B; // escape
        data[1] = 0x64;
        // FeedCutのときだけ紙送り量を指定する。
        if (type == CommandTokenType.FeedCut) {
            // The feed amount has to fit in one byte, so values above 255 are clamped; 300 becomes
            // 255.
            if (mmSize > 255) {
                data[2] = (byte) 255;
            } else {
                data[2] = (byte) mmSize;
            }
        }
        else {
            data[2] = 0;
        }
        data[3] = (byte) 0x1D;
        data[4] = 0x56; // カット命令

        // buildCutCommand does not throw. It returns tokens with empty data and a Failure or
        // Illegal code, and unlike buildTokens it accepts -1 as a full cut.
        if (percentage == 100 || percentage == -1) {
            if (!profile.supportsFullCut()) {
                return new CommandToken(type, new byte[0], ErrorCode.Failure);
            }
            data[5] = 0x00; // フルカット
        } else if (percentage > 0 && percentage < 100) {
            if (!profile.supportsPartialCut()) {
                return new CommandToken(type, new byte[0], ErrorCode.Failure);
            }
            data[5] = 0x01;
        }
        else
            return new CommandToken(type, new byte[0], ErrorCode.Illegal);

        return new CommandToken(type, data, ErrorCode.Success);
    }

    @NonNull
    @Override
    public Collection<CommandToken> getTokenList() {
        return Collections.unmodifiableCollection(tokens);
    }

    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        // カットは非同期印刷モードに移っていても処理可能。
        return true;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }
}
