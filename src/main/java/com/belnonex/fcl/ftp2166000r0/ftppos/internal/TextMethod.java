/*
 * Builds, once in the constructor, the token list that prints a string using the station's current
 * settings. The tokens run in this order: rotation, header, font size, the text, and for
 * upside-down printing a closing rotation reset. The text is first converted to the chosen
 * character set and then split into tokens by the other buildTokens overload. Any PosException
 * thrown while building escapes the constructor, so no object is created.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * テキストメソッドの共通機構。
 * <p/>
 * 文字列直接入力系コマンドトークンで実装されるメソッドの共通機構。
 *
 */
@SuppressWarnings("ClassHasNoToStringMethod")
abstract class TextMethod extends BaseTextMethod implements SendableMethod {
    /**
     * 送信するコマンドトークンのリスト。
     * <p/>
     * {@link #buildTokens} でコンストラクタ内で一度セットされるだけなので不変。
     */
    @NonNull
    private final ArrayList<CommandToken> tokens;

    /**
     * 出力に必要なコマンドの生成を行う。生成に失敗した場合は例外送出する。
     *
     * @param content       印刷する文字列
     * @param commandName   メソッド名
     * @param characterSet  文字セット
     * @param rotation      回転プロパティ
     * @throws PosException 不正な値が渡された場合に送出。
     */
    TextMethod(
        @NonNull String content,
        @NonNull String commandName,
        int characterSet,
        @NonNull BinaryConversion binaryConv,
        @NonNull StationState stationState,
        @NonNull PrinterConfiguration profile,
        int mapMode,
        @NonNull Rotation rotation,
        @NonNull CommandBufferPair cmdQueue)
    throws PosException {
        super(commandName);

        tokens = buildTokens(content, characterSet, binaryConv, stationState, profile, mapMode, rotation, cmdQueue);
    }

    @NonNull
    private static ArrayList<CommandToken> buildTokens(
        @NonNull String content,
        int characterSet,
        @NonNull BinaryConversion binaryConv,
        @NonNull StationState stationState,
        @NonNull PrinterConfiguration profile,
        int mapMode,
        @NonNull Rotation rotation,
        @NonNull CommandBufferPair cmdQueue)
    throws PosException {
        final ArrayList<CommandToken> tokens = new ArrayList<>();
        // The tokens are ordered rotation, header, then font size, so all of these settings
        // are in place before the text tokens.
        tokens.add(createRotateToken(rotation));
        tokens.add(createHeaderToken(characterSet, stationState, profile));
        tokens.add(buildFontSizeToken(stationState.stationSettings));

        final String converted = convertToCharsetString(content, binaryConv, characterSet);
        // The string passed here is the converted one, not the raw content.
        List<CommandToken> conds = buildTokens(converted, characterSet, stationState, profile, false, mapMode, binaryConv, cmdQueue);

        tokens.addAll(conds);

        // 上下逆転なら戻す
        if (rotation == Rotation.UpsideDown) {
            // Only UpsideDown is reset here; any other rotation token stays in effect after the
            // text.
            tokens.add(createRotateToken(Rotation.None));
        }

        return tokens;
    }

    @NonNull
    private static FontSizeCommandToken buildFontSizeToken(@NonNull PrintMetrics fontSource) {
        final byte[] data = new byte[6];

        final Size size = fontSource.getCurrentSize();
        // The token is chosen by cell width alone. Widths 8 and 12 give byte patterns that differ
        // only in the third and sixth bytes, and any other width falls back to the 8-dot pattern.
        switch (size.getWidth()) {
        case 8:
            data[0] = (byte) 0x1B;
            data[1] = 0x21;
            data[2] = 0x00;
            data[3] = (byte) 0x1C;
            data[4] = 0x21;
            data[5] = 0x00;
            break;
        case 12:
            data[0] = (byte) 0x1B;
            data[1] = 0x21;
            data[2] = 0x01;
            data[3] = (byte) 0x1C;
            data[4] = 0x21;
            data[5] = 0x01;
            break;
        default:
            Debug.raiseAssertion("範囲外のフォントサイズ");
            // 範囲外の場合は8ドット幅と同じ設定にする。
            data[0] = (byte) 0x1B;
            data[1] = 0x21;
            data[2] = 0x00;
            data[3] = (byte) 0x1C;
            data[4] = 0x21;
            data[5] = 0x00;
            break;
        }

        // The token stores the size it was built from along with its bytes.
        return new FontSizeCommandToken(data, size);
    }

    @NonNull
    @Override
    public Collection<CommandToken> getTokenList() {
        // A read-only view of the tokens built in the constructor.
        return Collections.unmodifiableCollection(tokens);
    }
}
