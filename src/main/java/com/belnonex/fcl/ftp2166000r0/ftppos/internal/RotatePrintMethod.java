/*
 * Builds the command token sequence for a block of sideways-printed receipt lines. The sequence is
 * a rotation header sized from the widest measured line, then each line's tokens unchanged, then a
 * fixed footer. Line widths are estimated by walking each line's tokens while tracking font width
 * and horizontal scale, capped at the printer's rotated printing length. The finished list is
 * exposed read-only; the method is queued rather than immediate and is allowed in transactions and
 * async mode. A static check rejects sideways rotations on printers whose capabilities lack
 * sideways printing.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import app.device.profile.CaptureCapabilities;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class RotatePrintMethod extends NamedMethod implements SendableMethod {
    @NonNull
    private static final String methodName = "rotatePrintMethod";
    /**
     * Filled once in the constructor and not changed afterwards.
     */
    @NonNull
    private final List<CommandToken> tokens;

    /**
     * 左回転時は1, 右回転時は3を指定したヘッダ、各行のトークン、フッタの順にトークンを並べる。
     * @param commandList
     * @param rotation
     * @param configuration
     * @param lineSpacing
     * @throws PosException
     */
    RotatePrintMethod(@NonNull List<PrintNormalCommand> commandList, Rotation rotation, @NonNull PrinterConfiguration configuration, int lineSpacing) throws PosException {
        super(methodName);
        final ArrayList<CommandToken> tokens;
        // The local alias lets the constructor append to the ArrayList while the field stays typed
        // as List.
        this.tokens = tokens = new ArrayList<>();

        if (rotation == Rotation.L90) {
            tokens.add(buildRotateHeader(false, lineSpacing, configuration, commandList));
        } else if (rotation == Rotation.R90) {
            tokens.add(buildRotateHeader(true, lineSpacing, configuration, commandList));
        } else {
            // Only L90 and R90 are accepted. Any other rotation, None and UpsideDown included,
            // raises an assertion and then Illegal, so no tokens are built.
            Debug.raiseAssertion("非対応の回転方向");
            throw new PosException(ErrorCode.Illegal);
        }

        for (PrintNormalCommand line : commandList) {
            // Line tokens are copied as they are; only the header depends on the measured widths.
            tokens.addAll(line.getTokenList());
        }
        tokens.add(buildFooter());
    }

    /**
     * @param clockwise (どの回転にするかを選ぶ。)
     * true, R90
     * false, L90
     * @return CommandToken an instance of CommandToken
     */
    @NonNull
    private CommandToken buildRotateHeader(boolean clockwise, int lineSpacing, @NonNull PrinterConfiguration configuration, @NonNull List<PrintNormalCommand> cmdList) {
 
        MutableByteArray bytes;
        // Widest measured line across all commands, already limited by measureLineWidth to the
        // printer's rotated length.
        int rightSide = maxLineWidth(Collections.unmodifiableList(cmdList), configuration);

        bytes = new MutableByteArray(20);

        bytes.add((byte) 0x1B);
        bytes.add((byte) 0x4C);

        bytes.add((byte) 0x1B);
        bytes.add((byte) 0x54);

        if (clockwise) {
            bytes.add((byte) 0x03);
        } else {
            bytes.add((byte) 0x01);
        }

        bytes.add((byte) 0x1B);
        bytes.add((byte) 0x57);

        bytes.add((byte) 0x00);
        bytes.add((byte) 0x00);
        bytes.add((byte) 0x00);
        bytes.add((byte) 0x00);

        // Printing width in dots is written low byte first: for 576 dots this gives 576 % 256 =
        // 64, then 576 / 256 = 2. The measured width below is split the same way.
        bytes.add((byte) (configuration.getPrintingWidth().toDots() % 256));
        bytes.add((byte) (configuration.getPrintingWidth().toDots() / 256));

        //右側の高さはプリンタの印字許容値をオーバーしてはいけない。
        bytes.add((byte) (rightSide % 256));
        bytes.add((byte) (rightSide / 256));

        bytes.add((byte) 0x1B);
        bytes.add((byte) 0x33);
        bytes.add((byte) lineSpacing);

        bytes.add((byte) 0x0A);

        // Token type follows the chosen direction: RotateR90Header for clockwise, RotateL90Header
        // otherwise.
        return clockwise ? new CommandToken(CommandTokenType.RotateR90Header, bytes.getBinary(), ErrorCode.Success) : new CommandToken(CommandTokenType.RotateL90Header, bytes.getBinary(), ErrorCode.Success);
    }

    /**
     * Rotate印字のフッタを生成する
     *
     * @return CommandToken an instance of CommandToken
     */
    @NonNull
    private static CommandToken buildFooter() {
        // The same four bytes every time, shared by both directions under the single
        // RotateLR90Footer type.
        MutableByteArray bytes;
        bytes = new MutableByteArray(4);

        bytes.add((byte) 0x1B);
        bytes.add((byte) 0x0C);

        bytes.add((byte) 0x1B);
        bytes.add((byte) 0x53);

        return new CommandToken(CommandTokenType.RotateLR90Footer, bytes.getBinary(), ErrorCode.Success);
    }

    /**
     * Returns 0 for an empty command list, and that 0 becomes the header's measured width.
     */
    private static int maxLineWidth(@NonNull Collection<PrintNormalCommand> commands, @NonNull PrinterConfiguration configuration) {
        int maxWidth = 0;

        for (PrintNormalCommand line : commands) {
            int width;
            width = measureLineWidth(line, configuration);
            if (maxWidth < width) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * 行の最大幅(ドット)を求める。プリンタの印字可能幅を上限とする。
     *
     * @param line
     * @param configuration
     * @return
     */
    private static int measureLineWidth(@NonNull PrintNormalCommand line, @NonNull PrinterConfiguration configuration) {
        // Each call starts with fresh locals: the first size listed in the printer capabilities
        // and a scale of 1. Font and scale changes therefore do not carry from one line to the
        // next.
        Size defaultFontSize = configuration.getPrinterSpecification().getCapabilities().getSizes().get(0);
        int fontWidth = defaultFontSize.getWidth();
        int measuredWidth = 0;
        int scaleX = 1;// Default
        int maxWidth = 0;

        // Example: with a font width of 12, a DoubleWidth token followed by data ABC and an LF
        // measures 3 × 12 × 2 = 72 dots, and the LF closes that row.
        for (CommandToken token : line.getTokenList()) {
            switch (token.type) {
                case Data: {
                    // A token whose type says Data but whose class differs raises an assertion and
                    // is skipped.
                    if (!(token instanceof DataCommandToken)) {
                        Debug.raiseAssertion("DataCommandTokenじゃない");
                        break;
                    }
                    DataCommandToken dataToken;
                    dataToken = (DataCommandToken) token;
                    for (int i = 0; i < dataToken.getNoKanjiData().length; i++) {
                        // LF, CRで行の幅を確定させる
                        if (dataToken.getNoKanjiData()[i] != 10 && dataToken.getNoKanjiData()[i] != 13) {
                            measuredWidth += fontWidth * scaleX;
                        } else {
                            if (maxWidth < measuredWidth) {
                                maxWidth = measuredWidth;
                            }
                            measuredWidth = 0;
                        }
                    }
                }
                break;
                case NormalSize:
                case NormalWithoutChangeAlign:
                case NormalWithChangeAlign:
                    scaleX = 1;
                    break;
                case DoubleWidth:
                case DoubleWidthHeight:
                    scaleX = 2;
                    break;
                case ScaleHorizontally: {
                    if (!(token instanceof ScaleHorizontallyCommandToken)) {
                        Debug.raiseAssertion("ScaleHorizontallyCommandTokenじゃない");
                        break;
                    }
                    ScaleHorizontallyCommandToken scaleHorizontallyCommand;
                    scaleHorizontallyCommand = (ScaleHorizontallyCommandToken) token;
                    // A scale token carrying an error leaves the previous scale in force.
                    if (scaleHorizontallyCommand.errorCode == ErrorCode.Success) {
                        scaleX = scaleHorizontallyCommand.mScale;
                    }
                }
                break;
                // A LineFeed token ends a row the same way LF or CR bytes inside data do.
                case LineFeed:
                    if (maxWidth < measuredWidth) {
                        maxWidth = measuredWidth;
                    }

                    measuredWidth = 0;
                    break;
                case FontSize: {
                    if (!(token instanceof FontSizeCommandToken)) {
                        Debug.raiseAssertion("FontSizeCommandTokenじゃない");
                        break;
                    }
                    FontSizeCommandToken fontSizeToken;
                    fontSizeToken = (FontSizeCommandToken) token;
                    // Later characters in this line use the new font width, still multiplied by
                    // the current scale.
                    fontWidth = fontSizeToken.size.getWidth();
                }
                break;
                // Each of these tokens counts as one character at the current width and scale.
                case PrintVerticalBar:
                case PrintTilde:
                    measuredWidth += fontWidth * scaleX;
                    break;
                default:
                    break;
            }
        }

        // Flushes the last row, which may have no trailing line feed.
        if (maxWidth < measuredWidth) {
            maxWidth = measuredWidth;
        }

        final int printingMaxWidth;

        // The cap is the printing width converted by toRotatedLength; a line measured wider than
        // that reports the cap instead.
        if ((printingMaxWidth = configuration.getPrinterSpecification().toRotatedLength(configuration.getPrintingWidth().toDots())) < maxWidth) {
            return printingMaxWidth;
        }
        return maxWidth;
    }

    /**
     * 横向き印字に対応していない場合、回転なし・上下反転以外の指定を不正とする
     *
     * @param mRotateState 回転状態
     * @param capabilities CaptureCapabilities
     * @throws PosException when an error occurred.
     */
    static void checkRotationStatus(int mRotateState, @NonNull CaptureCapabilities capabilities) throws PosException {
        // When the capabilities report sideways support every value passes. Otherwise only None,
        // UpsideDown and 4355 are accepted, and anything else is Illegal.
        int thisOperation = mRotateState;
        if (!capabilities.supportsSidewaysPrint()) {
            if (!(thisOperation == (Rotation.None.mIntValue) || (thisOperation == (Rotation.UpsideDown.mIntValue)) || thisOperation == 4355)) {
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        // Read-only view over the live list.
        return Collections.unmodifiableList(this.tokens);
    }

    /**
     * Queued with normal output rather than sent at once, and allowed inside transactions and
     * async mode.
     */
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
