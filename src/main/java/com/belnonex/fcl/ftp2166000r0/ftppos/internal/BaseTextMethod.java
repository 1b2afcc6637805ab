/*
 * Turns printer text that mixes plain characters with ESC '|' control sequences into a list of
 * CommandToken objects holding printer command bytes, and converts text to and from bytes for an
 * integer code page. buildTokens walks the text with a ControlState machine. Plain runs go to
 * buildTextTokens, which splits out '|', '~' and '€' and encodes the rest through createTextToken
 * and convertToBytes. Each recognised sequence yields one token from a create helper. Features the
 * printer lacks, and several with no command bytes, give tokens marked ErrorCode.Failure. Bad
 * parameters give ErrorCode.Illegal, and a missing logo buffer or a conversion error throws
 * PosException.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.PrinterConfiguration;

import app.device.profile.CaptureCapabilities;
import app.device.profile.PrinterSpecification;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every helper here is static and every static field is final, so the only mutable state is the
 * counters, flags and CharacterSize local to one buildTokens call.
 */
public abstract class BaseTextMethod extends NamedMethod {
    BaseTextMethod(@NonNull final String methodName) {
        super(methodName);
    }
    /**
     * Integer code page identifiers used as characterSet throughout. getCharset maps 126, 437, 932
     * and 950 to TIS-620, IBM437, Windows-31J and Big5, and also accepts 998 and 999 as bare
     * literals for US-ASCII and windows-1252.
     */
    static final int    CODE_PAGE_437 = 437;
    static final int    CODE_PAGE_932 = 932;
    static final int    CODE_PAGE_950 = 950;
    static final int     CODE_PAGE_126 = 126;
    /**
     * The single byte the encoder writes in place of any character the chosen charset cannot map,
     * so 'é' under code page 998 (US-ASCII) encodes to one '?' byte instead of failing.
     */
    static final char   REPLACEMENT_CHAR = '?';

    /**
     * Builds the fixed setup sequence: a code-page selection pair chosen by codepage, then the
     * bytes below in a fixed order. Only codepage, the letter quality and getMaxHeightDots(1) of
     * the station settings change the result.
     */
    @NonNull static CommandToken createHeaderToken(
        final int codepage,
        @NonNull final StationState stationState,
        @NonNull final PrinterConfiguration config
    ) {
        final MutableByteArray array = new MutableByteArray();

        // Each branch sends two three-byte sequences in the order shown. 932 gets its own pair,
        // 126 gets another, and every other value, including an unknown one, falls to the last
        // branch.
        if (CODE_PAGE_932 == codepage) {
            array.add(getKanjiSuffixSequence());
            array.add(getKanjiPrefixSequence());
        } else if (codepage == CODE_PAGE_126) {
            array.add(getEscapeSequenceKanji());
            array.add(getPrefixSequence());
        } else {
            array.add(getPrefixSequence());
            array.add(getEscapeSequenceTis());
        }

        array.add((byte)0x1c);
        array.add((byte)0x26); //  FS：日本語モード設定

        // With the two bytes before it, FS C 1 completes the same five bytes that
        // createAlignmentSequence(true) returns. The printing-speed command is placed after them
        // and before the alignment and spacing bytes.
        array.add((byte)0x1c);
        array.add((byte)0x43);
        array.add((byte)0x01);
        // letterQuality is read through getWithoutLog, and whatever bytes
        // generatePrintingSpeedCommand returns are appended unchanged.
        array.add(config.generatePrintingSpeedCommand(stationState.letterQuality.getWithoutLog()));

        array.add((byte)0x1b);
        array.add((byte)0x61);
        array.add((byte)0x00);  //  ESC a 0 :左寄せ
        array.add((byte)0x1b);
        array.add((byte)0x1f);
        // The cast to byte keeps only the low eight bits, so a height of 24 dots sends 24 and a
        // height of 300 would send 44. Values from 128 to 255 become negative Java bytes but keep
        // the same bit pattern on the wire.
        final byte lineSpacing = (byte) stationState.stationSettings.getMaxHeightDots(1);
        //  ESC 3 n:ラインフィード量を指定
        array.add((byte)0x1b);
        array.add((byte)0x33);
        array.add(lineSpacing);

        //  FS：日本語モード解除
        array.add((byte)0x1c);
        array.add((byte)0x2e);
        array.add((byte)0x1c);
        array.add((byte)0x43);
        array.add((byte)0);

        // The closing five bytes, FS . then FS C 0, equal createAlignmentSequence(false), the same
        // sequence wrapWithAlignment puts after each kanji text run. The token is always Header
        // with ErrorCode.Success.
        return new CommandToken(CommandTokenType.Header, array.getBinary(), ErrorCode.Success);
    }

    /**
     * Called only by createHeaderToken, for any code page other than 932 and 126.
     */
    @NonNull private static byte[] getEscapeSequenceTis() {
        return new byte[] { 0x1B, 0x52, 0x42 };
    }

    /**
     * Called only by createHeaderToken, when the code page is 126.
     */
    @NonNull private static byte[] getEscapeSequenceKanji() {
        return new byte[] { 0x1B, 0x74, 0x1A };
    }

    /**
     * 文字列をバイナリに変換
     * @param text 変換する文字列
     * @param characterSet Charset種別を示す
     * @param binaryConversion バイナリの変換方式
     * @return バイナリ変換した文字列
     */
    @NonNull private static byte[] convertToBytes(
        @NonNull String text,
        final int characterSet,
        @NonNull final BinaryConversion binaryConversion
    ) throws PosException {
        // Character substitution runs before either branch, so under 437 a 'β' is encoded as the
        // 'ß' byte and under 126 the two Thai marks are swapped first. Digit strings for Nibble or
        // Decimal contain neither character and pass through unchanged.
        final String replacedText = replaceCharacters(text, characterSet);
        switch (binaryConversion) {
            case None:
            try {
                // Unmappable characters become '?' inside the helper, while a malformed input
                // sequence ends in a PosException thrown from the helper.
                return convertNormalTextToBinaryWithCharacterSet(replacedText, characterSet);
            } catch (final UnsupportedCharsetException e) {
                // Charset.forName throws UnsupportedCharsetException when the runtime lacks the
                // named charset. It is rethrown as PosException with ErrorCode.Illegal, so callers
                // of convertToBytes deal with a single exception type.
                throw new PosException(ErrorCode.Illegal, characterSet + "is unsupported Charset");
            }

            case Nibble:
            case Decimal:
                // characterSet plays no part beyond the substitution step; the digit text is
                // decoded straight into raw bytes.
                return convertTextToBinaryForNibbleOrDecimal(replacedText, binaryConversion);

            default:
                Debug.raiseAssertion("binaryConversionは列挙型なのでここには来ない");
                return new byte[0];
        }
    }

    /**
     * 数値の文字列をバイトの配列に変換する. 通常変換を行う場合はこのメソッドを使わないこと.
     * @param text 変換する文字列
     * @param binaryConversion 変換種別<p><code>Nibble</code>の場合は '0'～'?' の2文字で1バイト. <code>Decimal</code>の場合は3桁で0-255までの数値</p>
     * @return バイナリ変換した文字列
     * @throws PosException  変換中にエラーが発生した場合
     */
    @NonNull public static byte[] convertTextToBinaryForNibbleOrDecimal(
        @NonNull final String text,
        @NonNull final BinaryConversion binaryConversion
    )  throws PosException {
        // Dispatches to the two digit decoders. None is not accepted here; it reaches the
        // assertion branch, which returns an empty array if Debug.raiseAssertion returns.
        switch (binaryConversion) {
            case Nibble:
                return convertNibbleToBinary(text);

            case Decimal:
                return convertDecimalToBinary(text);

            default:
                Debug.raiseAssertion("本メソッドはニブルとデシマルのみ対応");
                return new byte[0];
        }
    }

    /**
     * 文字列を、指定されたCodePageを使って変換する.
     * @param text 変換する文字列
     * @param binaryConversion 変換種別
     * @param characterSetType 変換で使うcodePage
     * @return 変換後の文字列
     * @exception PosException  復帰要因
     */
    @NonNull static String convertToCharsetString(
        @NonNull final String text,
        @NonNull final BinaryConversion binaryConversion,
        final int characterSetType
    ) throws PosException {
        // None returns the text untouched without looking at characterSetType, so an unknown code
        // page raises no assertion on this path.
        if (BinaryConversion.None == binaryConversion) {
            return text;
        }

        // Works in the reverse direction from convertToBytes for digit strings: the digits become
        // raw bytes, which are then decoded as text in the code page's charset. new String puts
        // the charset's replacement character in place of undecodable bytes instead of throwing.
        // An UnsupportedCharsetException from getCharset is not caught here and propagates as is.
        final Charset charset = getCharset(characterSetType);
        final byte[] bytes = convertTextToBinaryForNibbleOrDecimal(text, binaryConversion);
        final String value = new String(bytes, charset);

        // IBM437 decodes byte 0xFF as U+00A0, and this swaps it for '€', so Decimal text "255"
        // under 437 yields "€". That is the same byte createPrintEuroToken sends for the euro sign
        // under 437.
        if (characterSetType == CODE_PAGE_437) {
            return value.replace((char)0x00a0, (char)0x20ac);
        } else {
            return value;
        }

    }

    /**
     * 指定されたCharsetで文字列をバイナリに変換する。変換できない文字は'?'に置き換える。
     * @param text 変換するテキスト
     * @param characterSet 変換に使うCharset
     * @return バイナリ変換した文字列
     */
    @NonNull public static byte[] convertNormalTextToBinaryWithCharacterSet(
        @NonNull final String text,
        @NonNull final Charset characterSet
    ) throws PosException, UnsupportedCharsetException  {
        try {
            // A fresh encoder is made on each call because CharsetEncoder objects hold state
            // between calls. Unmappable characters are set to REPLACE with REPLACEMENT_CHAR, while
            // malformed input keeps the encoder's default REPORT action.
            final CharsetEncoder encoder = characterSet.newEncoder();
            encoder.replaceWith(new byte[] { (byte) REPLACEMENT_CHAR });
            encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
            final ByteBuffer buffer = encoder.encode(CharBuffer.wrap(text));
            // encode returns a buffer already flipped for reading, so limit is exactly the number
            // of bytes produced. Copying that many leaves out any unused capacity at the end of
            // the backing array.
            final byte[] ret = new byte[buffer.limit()];
            buffer.get(ret);
            return ret;
        } catch (CharacterCodingException e) {
            // This is reached for malformed input, such as an unpaired surrogate char in text,
            // because only unmappable characters were set to be replaced.
            throw new PosException(ErrorCode.Illegal, "CharsetEncoder#encode(CharBuffer in) is failed");
        }
    }
    /**
     * codePage種別に対応するCharsetで文字列をバイナリに変換する.
     * @param text 変換するテキスト
     * @param characterSet codePage種別
     * @return バイナリ変換した文字列
     */
    @NonNull public static byte[] convertNormalTextToBinaryWithCharacterSet(
        @NonNull final String text,
        final int characterSet
    ) throws PosException, UnsupportedCharsetException {
        // Resolves the code page with getCharset, so an unknown number falls back to US-ASCII
        // after the assertion. Charset.forName's UnsupportedCharsetException passes straight
        // through to the caller.
        return convertNormalTextToBinaryWithCharacterSet(text, getCharset(characterSet));
    }

    /**
     * Decodes pairs of characters into bytes. Each character must lie between '0' and '?' (0x30 to
     * 0x3F), so its low four bits give 0 to 15, and the first of each pair is the high nibble.
     * "1?" becomes 0x1F, "??" becomes 0xFF, and an empty string gives an empty array.
     */
    @NonNull
    private static byte[] convertNibbleToBinary(@NonNull final String text) throws PosException {
        // An odd length would leave half a byte, so it is rejected before the array is sized or
        // any character is checked.
        if (text.length() % 2 != 0) {
            throw new PosException(ErrorCode.Illegal);
        }

        final byte[] result = new byte[text.length() / 2];

        // チェックのみ
        for (int i = 0; i < text.length(); ++i) {
            // Every character is checked before any byte is written, so an invalid string never
            // yields a partly filled result. 'A' (0x41) fails here even though it is a hex digit.
            if (text.charAt(i) < '0' || '?' < text.charAt(i)) {
                throw new PosException(ErrorCode.Illegal);
            }
        }

        for (int i = 0; i < text.length() / 2; ++i) {
            // The shift gives 0x00 to 0xF0 as an int and the low nibble adds 0 to 15. The cast to
            // byte turns sums above 127 into negative values with the same bits.
            result[i] = (byte) (((byte) (text.charAt(i * 2) & 0x0f) << 4) + (byte) (text.charAt(i * 2 + 1) & 0x0f));
        }

        return result;
    }

    /**
     * Decodes groups of three decimal digits, each from 000 to 255, into one byte each. "065066"
     * gives {65, 66}, and "255" gives 0xFF (-1 as a Java byte). "256", "12a" or a length that is
     * not a multiple of 3 throws PosException with ErrorCode.Illegal.
     */
    @NonNull
    private static byte[] convertDecimalToBinary(@NonNull final String text) throws PosException {
        if (text.length() % 3 != 0) {
            throw new PosException(ErrorCode.Illegal);
        }

        final byte[] result = new byte[text.length() / 3];
        for (int i = 0; i < text.length() / 3; ++i) {
            final char n1 = text.charAt(i * 3);
            final char n2 = text.charAt(i * 3 + 1);
            final char n3 = text.charAt(i * 3 + 2);
            // The digits are range-checked and the group value is computed from each char's low
            // four bits before parsing. So parseShort never sees a non-digit, and values over 255
            // are rejected instead of wrapping.
            if (n1 < '0' || '9' < n1 ||
                n2 < '0' || '9' < n2 ||
                n3 < '0' || '9' < n3 ||
                (n1 & 0x0f) * 100 + (n2 & 0x0f) * 10 + (n3 & 0x0f) > 255) {
                throw new PosException(ErrorCode.Illegal);
            }
            // Leading zeros parse normally ("007" is 7), and the cast maps 128 to 255 onto
            // negative bytes with the same bits.
            result[i] = (byte)Short.parseShort(text.substring(i * 3, i * 3 + 3));
        }

        return result;
    }

    /**
     * Maps the integer code page to a Charset. Charset.forName throws UnsupportedCharsetException
     * when the runtime lacks one of these names, and each caller either converts that exception or
     * passes it on.
     */
    @NonNull
    private static Charset getCharset(int characterSet) throws UnsupportedCharsetException {
        switch (characterSet) {
            case 126:   return Charset.forName("TIS-620");
            case 437:   return Charset.forName("IBM437");
            case 932:   return Charset.forName("Windows-31J");
            case 950:   return Charset.forName("Big5");
            case 998:   return StandardCharsets.US_ASCII;
            case 999:   return Charset.forName("windows-1252");
            // Any other number raises a debug assertion and, if that returns, falls back to
            // US-ASCII. On the encoding path this turns every non-ASCII character into '?'.
            default:
                Debug.raiseAssertion("範囲外のcharacterSet");
                return StandardCharsets.US_ASCII;
        }
    }

    /**
     *  文字列置換 (437: β(ベータ)→ß, 126: ๚→?, ๛→๚)
     */
    @NonNull private static String replaceCharacters(@NonNull final String text, final int characterSetType) {
        // replaceAll takes a regular expression, but these single characters have no special
        // meaning in one, so each call replaces every literal occurrence.
        if (characterSetType == CODE_PAGE_437) {
            return text.replaceAll("β", "ß");
        }
        if (characterSetType == CODE_PAGE_126) {
            // The order matters: '๚' is turned into '?' first, so the '๚' produced from '๛' by the
            // second call is not also turned into '?'.
            return text.replaceAll("๚", "?").replaceAll("๛", "๚");
        }
        return text;
    }

    /**
     * Tokenizes text into CommandTokens. Plain runs are flushed through buildTextTokens when an
     * ESC starts a possible sequence, and once more at the end. A sequence of ESC '|', optional
     * digits and letters is matched one character at a time. When a completion state is reached,
     * its token is built on the following character, which is then re-read in Default without
     * advancing. startIndex marks where the current text run or sequence began, so parseNumber can
     * find the sequence's digits between startIndex and currentIndex.
     */
    @NonNull static ArrayList<CommandToken> buildTokens(
        @NonNull final String text,
        final int defaultCodePage,
        @NonNull final StationState stationState,
        @NonNull final PrinterConfiguration config,
        final boolean isKanjiModeNow,
        final int unitsInMillimeters,
        @NonNull final BinaryConversion binaryConversion,
        @Nullable final CommandBufferPair logoBuffer
    ) throws PosException {
        final ArrayList<CommandToken> commandTokens = new ArrayList<>();
        // currentIndex moves forward only at the bottom of the loop or by a pass-through jump.
        // Every continue re-reads the same character in the new state.
        int currentIndex = 0;
        int startIndex = 0;
        // True when the last character read in Default was CR or LF, or when the last token built
        // was a logo, stamp, alignment, cut, bitmap, feed or hatching token. Other tokens leave it
        // unchanged. createNormalToken adds a left-align reset only when it is true.
        boolean previousTokenWasFeed = false;
        ControlState controlState = ControlState.Default;
        // Scale state shared by the horizontal and vertical scale tokens of this call, starting at
        // 1 by 1. The fixed size tokens such as ESC|1C do not update it.
        final CharacterSize characterSize = new CharacterSize();
        // 末尾のエスケープシーケンスを確定させるための終端文字
        final String terminatedText = text + '\0';

        // continue の場合は同じ文字を新しい状態で再評価する
        while (currentIndex < terminatedText.length()) {
            // For text ending in ESC|N, the 'N' moves the state to NormalToken, and the appended
            // '\0' is the character on which createNormalToken runs.
            final char c = terminatedText.charAt(currentIndex);
            // Logs each character's code in hex on every pass, including the re-reads after
            // continue.
            outputDebugLog(Integer.toHexString(c));
            switch (controlState) {

                // Outside a sequence only ESC changes state. Every other character just updates
                // previousTokenWasFeed and stays in the pending text run.
                case Default:
                    if (c == '\u001b') {
                        // Flushes the text from startIndex up to the character before the ESC.
                        // Nothing is flushed when the ESC comes right at the start or right after
                        // a completed sequence, because startIndex then equals currentIndex.
                        if (currentIndex > startIndex) {
                            commandTokens.addAll(buildTextTokens(terminatedText, startIndex, currentIndex - 1, defaultCodePage, isKanjiModeNow));
                        }
                        controlState = ControlState.MayVerticalBarOfEscapeSequence;
                        // startIndex now points at the ESC. A completed sequence's digits are
                        // searched from here, and an abandoned one stays part of the next text
                        // run.
                        startIndex = currentIndex;
                    } else if (c == '\r' || c == '\n') {
                        previousTokenWasFeed = true;
                    } else {
                        previousTokenWasFeed = false;
                    }
                    break;

                // Any character other than '|' abandons the sequence and is re-read in Default.
                // Because startIndex still points at the ESC, that ESC is later sent as ordinary
                // text. A second ESC here flushes the first one as text and starts a new sequence.
                case MayVerticalBarOfEscapeSequence:
                    if (c == '|') {
                        controlState = ControlState.FirstParameter;
                    } else {
                        controlState = ControlState.Default;
                        continue;
                    }
                    break;

                // First character after ESC|. Letters choose a command family and digits start a
                // numeric parameter; anything else abandons the sequence the same way as the '|'
                // check.
                case FirstParameter:
                    switch (c) {
                        case 'N':
                            controlState = ControlState.NormalToken;
                            break;
                        case 'P':
                            controlState = ControlState.Cut;
                            break;
                        case 'f':
                            controlState = ControlState.State48;
                            break;
                        case 'l':
                            controlState = ControlState.MayAnyFeed;
                            break;
                        case 'b':
                            controlState = ControlState.Nine;
                            break;
                        case 'c':
                            controlState = ControlState.Thirteen;
                            break;
                        case 'h':
                            controlState = ControlState.MayScaleHorizontally;
                            break;
                        case 'i':
                            controlState = ControlState.Eleven;
                            break;
                        // A single leading 1 to 4 gets its own state so that ESC|1C to ESC|4C can
                        // select a character size. Leading 0 or 5 to 9 goes straight to Three.
                        case '0':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            controlState = ControlState.Three;
                            break;
                        case '1':
                            controlState = ControlState.Four;
                            break;
                        case '2':
                            controlState = ControlState.Five;
                            break;
                        case '3':
                            controlState = ControlState.Six;
                            break;
                        case '4':
                            controlState = ControlState.Seven;
                            break;
                        case 'r':
                            controlState = ControlState.Twelve;
                            break;
                        case 's':
                            controlState = ControlState.Ten;
                            break;
                        case 't':
                            controlState = ControlState.Eight;
                            break;
                        case 'u':
                            controlState = ControlState.MayUnitFeedOrUnderLine;
                            break;
                        case 'v':
                            controlState = ControlState.MayScaleVertically;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // A numeric parameter with no size meaning; further digits stay here. So ESC|12C
                // is abandoned because Three has no 'C' case, while ESC|12lF is a 12-line feed.
                case Three:
                    switch (c) {
                        case 'B':
                            controlState = ControlState.MayBitmap;
                            break;
                        case 'E':
                            controlState = ControlState.PathThrough;
                            break;
                        case 'P':
                            controlState = ControlState.Cut;
                            break;
                        case 'f':
                            controlState = ControlState.Thirty;
                            break;
                        case 'h':
                            controlState = ControlState.MayScaleHorizontally;
                            break;
                        case 'l':
                            controlState = ControlState.MayAnyFeed;
                            break;
                        case 'r':
                            controlState = ControlState.MayReverseFeedOrCustomColor;
                            break;
                        case 's':
                            controlState = ControlState.State31;
                            break;
                        case 'u':
                            controlState = ControlState.MayUnitFeedOrUnderLine;
                            break;
                        case 'v':
                            controlState = ControlState.MayScaleVertically;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            controlState = ControlState.Three;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // Same as Three except for 'C', which after a lone 1 selects normal width and
                // height. A second digit moves to Three and loses that option.
                case Four:
                    switch (c) {
                        case 'B':
                            controlState = ControlState.MayBitmap;
                            break;
                        case 'C':
                            controlState = ControlState.WidthHeightNormal;
                            break;
                        case 'E':
                            controlState = ControlState.PathThrough;
                            break;
                        case 'P':
                            controlState = ControlState.Cut;
                            break;
                        case 'f':
                            controlState = ControlState.Thirty;
                            break;
                        case 'h':
                            controlState = ControlState.MayScaleHorizontally;
                            break;
                        case 'l':
                            controlState = ControlState.MayAnyFeed;
                            break;
                        case 'r':
                            controlState = ControlState.MayReverseFeedOrCustomColor;
                            break;
                        case 's':
                            controlState = ControlState.State31;
                            break;
                        case 'u':
                            controlState = ControlState.MayUnitFeedOrUnderLine;
                            break;
                        case 'v':
                            controlState = ControlState.MayScaleVertically;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            controlState = ControlState.Three;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // Like Four, but 'C' after a lone 2 selects double width.
                case Five:
                    switch (c) {
                        case 'B':
                            controlState = ControlState.MayBitmap;
                            break;
                        case 'C':
                            controlState = ControlState.DoubleWidth;
                            break;
                        case 'E':
                            controlState = ControlState.PathThrough;
                            break;
                        case 'P':
                            controlState = ControlState.Cut;
                            break;
                        case 'f':
                            controlState = ControlState.Thirty;
                            break;
                        case 'h':
                            controlState = ControlState.MayScaleHorizontally;
                            break;
                        case 'l':
                            controlState = ControlState.MayAnyFeed;
                            break;
                        case 'r':
                            controlState = ControlState.MayReverseFeedOrCustomColor;
                            break;
                        case 's':
                            controlState = ControlState.State31;
                            break;
                        case 'u':
                            controlState = ControlState.MayUnitFeedOrUnderLine;
                            break;
                        case 'v':
                            controlState = ControlState.MayScaleVertically;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            controlState = ControlState.Three;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // Like Four, but 'C' after a lone 3 selects double height.
                case Six:
                    switch (c) {
                        case 'B':
                            controlState = ControlState.MayBitmap;
                            break;
                        case 'C':
                            controlState = ControlState.DoubleHeight;
                            break;
                        case 'E':
                            controlState = ControlState.PathThrough;
                            break;
                        case 'P':
                            controlState = ControlState.Cut;
                            break;
                        case 'f':
                            controlState = ControlState.Thirty;
                            break;
                        case 'h':
                            controlState = ControlState.MayScaleHorizontally;
                            break;
                        case 'l':
                            controlState = ControlState.MayAnyFeed;
                            break;
                        case 'r':
                            controlState = ControlState.MayReverseFeedOrCustomColor;
                            break;
                        case 's':
                            controlState = ControlState.State31;
                            break;
                        case 'u':
                            controlState = ControlState.MayUnitFeedOrUnderLine;
                            break;
                        case 'v':
                            controlState = ControlState.MayScaleVertically;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            controlState = ControlState.Three;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // Like Four, but 'C' after a lone 4 selects double width and height.
                case Seven:
                    switch (c) {
                        case 'B':
                            controlState = ControlState.MayBitmap;
                            break;
                        case 'C':
                            controlState = ControlState.DoubleWidthHeight;
                            break;
                        case 'E':
                            controlState = ControlState.PathThrough;
                            break;
                        case 'P':
                            controlState = ControlState.Cut;
                            break;
                        case 'f':
                            controlState = ControlState.Thirty;
                            break;
                        case 'h':
                            controlState = ControlState.MayScaleHorizontally;
                            break;
                        case 'l':
                            controlState = ControlState.MayAnyFeed;
                            break;
                        case 'r':
                            controlState = ControlState.MayReverseFeedOrCustomColor;
                            break;
                        case 's':
                            controlState = ControlState.State31;
                            break;
                        case 'u':
                            controlState = ControlState.MayUnitFeedOrUnderLine;
                            break;
                        case 'v':
                            controlState = ControlState.MayScaleVertically;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            controlState = ControlState.Three;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After ESC|t, 'L' gives the top logo. 'b' and 'p' each need a following 'C' to
                // give subscript or superscript.
                case Eight:
                    switch (c) {
                        case 'L':
                            controlState = ControlState.TopLogo;
                            break;
                        case 'b':
                            controlState = ControlState.FiftySecond;
                            break;
                        case 'p':
                            controlState = ControlState.State54;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After ESC|b, 'C' is bold and 'L' is the bottom logo.
                case Nine:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.Bold;
                            break;
                        case 'L':
                            controlState = ControlState.BottomLogo;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After ESC|s, 'C' is hatching, 'L' is stamp, and 'P' is feed, cut and stamp. With
                // a numeric parameter only 'P' and 'C' are accepted, through State31.
                case Ten:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.Hatching;
                            break;
                        case 'L':
                            controlState = ControlState.Stamp;
                            break;
                        case 'P':
                            controlState = ControlState.FeedAndCutAndStamp;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After ESC|i only 'C' is accepted, giving italic.
                case Eleven:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.Italic;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After ESC|r: 'C' is red, 'v' then 'C' is reverse video, 'A' is right alignment,
                // and 'F' is a reverse feed of one line, since no digits can come before it on
                // this path.
                case Twelve:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.Red;
                            break;
                        case 'v':
                            controlState = ControlState.TwentyFive;
                            break;
                        case 'A':
                            controlState = ControlState.AlignRight;
                            break;
                        case 'F':
                            controlState = ControlState.ReverseFeed;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After ESC|c only 'A' is accepted, and it selects centering.
                case Thirteen:
                    switch (c) {
                        case 'A':
                            controlState = ControlState.Centering;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // 以下、シーケンスが確定した状態: トークンを追加し、現在の文字は通常状態で再評価する
                case NormalToken:
                    // previousTokenWasFeed decides whether the reset also forces left alignment.
                    // After a newline, ESC|N includes the left-align bytes; after "abc" it does
                    // not, because 'c' cleared the flag.
                    commandTokens.add(createNormalToken(previousTokenWasFeed));
                    controlState = ControlState.Default;
                    // startIndex moves to the character after the sequence, so the sequence's own
                    // characters are never flushed as text. Every completed sequence below does
                    // the same.
                    startIndex = currentIndex;
                    continue;

                case WidthHeightNormal:
                    // Only the size bytes are sent; characterSize keeps its earlier values, and
                    // later scale tokens combine with those values.
                    commandTokens.add(createNormalSizeToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case DoubleWidth:
                    commandTokens.add(createDoubleWidthToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case DoubleHeight:
                    commandTokens.add(createDoubleHeightToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case DoubleWidthHeight:
                    commandTokens.add(createDoubleWidthHeightToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case TopLogo:
                    // Throws PosException when no logo buffer was supplied. The flag is set
                    // because a logo counts as a feed-like token for a following ESC|N.
                    commandTokens.add(createTopLogoToken(logoBuffer));
                    previousTokenWasFeed = true;
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case BottomLogo:
                    commandTokens.add(createBottomLogoToken(logoBuffer));
                    previousTokenWasFeed = true;
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case Bold:
                    // The bold bytes are always included; only the error code reports whether the
                    // printer's capabilities support bold.
                    commandTokens.add(createBoldToken(config.getPrinterSpecification().getCapabilities()));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case Stamp:
                    // Stamp, italic, red and the other byte-less tokens below carry
                    // ErrorCode.Failure, but the parser still moves past their sequences normally.
                    commandTokens.add(createStampToken());
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case Italic:
                    commandTokens.add(createItalicToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case Red:
                    commandTokens.add(createRedToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                // After ESC|rv, 'C' selects reverse video; any other character abandons the
                // sequence.
                case TwentyFive:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.Reverse;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                case AlignRight:
                    // Alignment counts as a feed-like token, so an ESC|N right after ESC|rA or
                    // ESC|cA also resets to left alignment.
                    commandTokens.add(createAlignRightToken(config.getPrinterSpecification().getCapabilities()));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case Centering:
                    commandTokens.add(createAlignCenterToken(config.getPrinterSpecification().getCapabilities()));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case Reverse:
                    commandTokens.add(createReverseToken(config.getPrinterSpecification().getCapabilities()));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case Cut:
                    // The number before 'P' is handed to PaperCutMethod.buildCutCommand with a
                    // line count of 0: ESC|75P gives 75 and ESC|P gives -1. FeedAndCut passes the
                    // station's line count instead.
                    commandTokens.add(PaperCutMethod.buildCutCommand(parseNumber(terminatedText, startIndex, currentIndex - startIndex),
                        CommandTokenType.CutEscapeSequence, config.getPrinterSpecification().getProfile(), 0));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                // After a numeric parameter and 'f', 'P' is feed and cut, 'T' is a font change,
                // and 'C' is an RGB color.
                case Thirty:
                    switch (c) {
                        case 'P':
                            controlState = ControlState.FeedAndCut;
                            break;
                        case 'T':
                            controlState = ControlState.ChangeFont;
                            break;
                        case 'C':
                            controlState = ControlState.RgbColor;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After a numeric parameter and 's', 'P' is feed, cut and stamp, and 'C' is
                // hatching.
                case State31:
                    switch (c) {
                        case 'P':
                            controlState = ControlState.FeedAndCutAndStamp;
                            break;
                        case 'C':
                            controlState = ControlState.Hatching;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                case MayBitmap:
                    // The digits before 'B' select a registered bitmap, so ESC|2B prints bitmap 2.
                    // A value of 0 or above 255 yields an Illegal token with no bytes.
                    commandTokens.add(createPrintRegisteredBitmapToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex)));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                // After 'l', only 'F' completes a line feed. ESC|lF feeds one line because
                // parseNumber finds no digits and returns -1.
                case MayAnyFeed:
                    switch (c) {
                        case 'F':
                            controlState = ControlState.AnyFeed;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // 'u' is shared by two commands: 'F' gives a unit feed and 'C' gives underline.
                case MayUnitFeedOrUnderLine:
                    switch (c) {
                        case 'F':
                            controlState = ControlState.UnitFeed;
                            break;
                        case 'C':
                            controlState = ControlState.UnderLine;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // After a numeric parameter and 'r', 'F' gives a reverse feed and 'C' gives a
                // custom color.
                case MayReverseFeedOrCustomColor:
                    switch (c) {
                        case 'F':
                            controlState = ControlState.ReverseFeed;
                            break;
                        case 'C':
                            controlState = ControlState.CustomColor;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                // 'h' and 'v' each need a following 'C' to become a horizontal or vertical scale.
                case MayScaleHorizontally:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.ScaleHorizontally;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                case MayScaleVertically:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.ScaleVertically;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                case FeedAndCut:
                    // Uses the same cut builder as Cut, but with the FeedCut type and the
                    // station's line count in place of 0.
                    commandTokens.add(PaperCutMethod.buildCutCommand(parseNumber(terminatedText, startIndex, currentIndex - startIndex),
                            CommandTokenType.FeedCut,
                            config.getPrinterSpecification().getProfile(),
                            stationState.stationSettings.getLineCount()));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case ChangeFont:
                    // createChangeFontTypeToken returns a byte-less token with ErrorCode.Failure
                    // whatever number is parsed.
                    commandTokens.add(createChangeFontTypeToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex)));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case FeedAndCutAndStamp:
                    commandTokens.add(createFeedCutStampToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex)));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case Hatching:
                    commandTokens.add(createHatchingToken());
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case AnyFeed:
                    // Forward line feed: ESC|3lF sends 3, ESC|lF sends 1, and values above 255
                    // send 0.
                    commandTokens.add(createFeedToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex), false));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case UnitFeed:
                    // createUnitFeedToken converts the number to device units using
                    // unitsInMillimeters and the configured resolution.
                    commandTokens.add(createUnitFeedToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex), unitsInMillimeters, config));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case UnderLine:
                    // ESC|uC and ESC|1uC give underline level 1, and ESC|2uC gives level 2. Any
                    // other count gives an Illegal token with no bytes.
                    commandTokens.add(createUnderLineToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex), config.getPrinterSpecification().getCapabilities()));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case ReverseFeed:
                    // A reverse feed counts lines the same way AnyFeed does, with the same rules
                    // for -1 and values above 255.
                    commandTokens.add(createFeedToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex), true));
                    controlState = ControlState.Default;
                    previousTokenWasFeed = true;
                    startIndex = currentIndex;
                    continue;

                case ScaleHorizontally:
                    // The shared characterSize lets the emitted GS ! byte keep the other axis.
                    // When both fit the mode's maxima, ESC|3vC followed by ESC|2hC sends 0x02 and
                    // then 0x12.
                    commandTokens.add(createScaleHorizontalToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex), config.getPrinterSpecification(), characterSize));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case ScaleVertically:
                    commandTokens.add(createScaleVerticalToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex), config.getPrinterSpecification(), characterSize));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                // Reached from ESC|f with no digits. Only 'P' is accepted, so ESC|fP is a feed and
                // cut whose parameter is -1.
                case State48:
                    switch (c) {
                        case 'P':
                            controlState = ControlState.FeedAndCut;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                case State49:
                    Debug.raiseAssertion("ラインフィードトークンは作らないのでここには来ない");
                    commandTokens.add(createScaleVerticalToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex), config.getPrinterSpecification(), characterSize));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case CustomColor:
                    // Custom and RGB color tokens carry no bytes and ErrorCode.Failure, whatever
                    // number is parsed.
                    commandTokens.add(createCustomColorToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex)));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case RgbColor:
                    commandTokens.add(createRgbColorToken(parseNumber(terminatedText, startIndex, currentIndex - startIndex)));
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                // After ESC|tb, 'C' selects subscript, which gives a byte-less Failure token.
                case FiftySecond:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.SubScript;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                case SubScript:
                    commandTokens.add(createSubScriptToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                // After ESC|tp, 'C' selects superscript, which also gives a byte-less Failure
                // token.
                case State54:
                    switch (c) {
                        case 'C':
                            controlState = ControlState.SuperScript;
                            break;
                        default:
                            controlState = ControlState.Default;
                            continue;
                    }
                    break;

                case SuperScript:
                    commandTokens.add(createSuperScriptToken());
                    controlState = ControlState.Default;
                    startIndex = currentIndex;
                    continue;

                case PathThrough: {
                    // 指定された文字数をそのままデータとして送り、その直後から解析を再開する
                    int length = parseNumber(terminatedText, startIndex, currentIndex - startIndex);
                    // Clamps the count so the pass-through never reads past terminatedText: with 2
                    // characters left, ESC|5E passes just those 2.
                    if (currentIndex + length > terminatedText.length()) {
                        length = terminatedText.length() - currentIndex;
                    }
                    // The raw characters are converted with binaryConversion. Under Nibble, ESC|4E
                    // followed by 1?2? sends 0x1F 0x2F; under Decimal, ESC|6E followed by 065066
                    // sends 65 and 66.
                    commandTokens.add(createPathThroughToken(terminatedText, currentIndex, length, defaultCodePage, binaryConversion));
                    // Jumps past the passed characters, so none of them, not even an ESC, is
                    // parsed as a sequence. With a length of 0 the current character is simply
                    // re-read in Default.
                    currentIndex = currentIndex + length;
                    startIndex = currentIndex;
                    controlState = ControlState.Default;
                    continue;
                }
            }
            // Reached only after a transition that consumed c; completion and fallback cases skip
            // this step with continue.
            ++currentIndex;
        }

        // Flushes the final text run, which ends at the last index of terminatedText. If the text
        // ended inside an abandoned sequence, that sequence's characters are part of this run.
        if (startIndex < terminatedText.length()) {
            commandTokens.addAll(buildTextTokens(terminatedText, startIndex, currentIndex - 1, defaultCodePage, isKanjiModeNow));
        }

        return commandTokens;
    }

    /**
     * Turns off bold and both underline modes, then sends ESC 0x1f and the normal-size bytes. The
     * token type records whether the left-align bytes were included.
     */
    @NonNull private static CommandToken createNormalToken(final boolean setAlignToLeft) {
        final MutableByteArray array = new MutableByteArray();
        array.add((byte)0x1b);
        array.add((byte)0x45);
        array.add((byte)0x00); // ESC E (bold off)

        array.add((byte)0x1b);
        array.add((byte)0x2d);
        array.add((byte)0x00); // ESC - (Underline off)
        array.add((byte)0x1c);
        array.add((byte)0x2d);
        array.add((byte)0x00); // FS - (Underline off)

        if (setAlignToLeft) {
            //  左寄せにする
            array.add((byte)0x1b);
            array.add((byte)0x61);
            array.add((byte)0x00);
        }
        array.add((byte)0x1b);
        array.add((byte)0x1f);
        array.add((byte)0x1d);
        array.add((byte)0x21);
        array.add((byte)0x00); // GS ! (Normal size)

        if (setAlignToLeft) {
            return new CommandToken(CommandTokenType.NormalWithChangeAlign, array.getBinary(), ErrorCode.Success);
        }
        return new CommandToken(CommandTokenType.NormalWithoutChangeAlign, array.getBinary(), ErrorCode.Success);
    }

    /**
     * The four fixed size tokens each send GS ! with a constant value and do not touch
     * CharacterSize.
     */
    @NonNull private static CommandToken createNormalSizeToken() {
        final byte[] tokenData = { 0x1d, 0x21, 0x00 }; // GS ! (normal size)
        return new CommandToken(CommandTokenType.NormalSize, tokenData, ErrorCode.Success);
    }

    @NonNull private static CommandToken createDoubleWidthToken() {
        final byte[] tokenData = { 0x1d, 0x21, 0x10 }; // GS ! (double width)
        return new CommandToken(CommandTokenType.DoubleWidth, tokenData, ErrorCode.Success);
    }

    @NonNull private static CommandToken createDoubleHeightToken() {
        final byte[] tokenData = { 0x1d, 0x21, 0x01 }; // GS ! (double height)
        return new CommandToken(CommandTokenType.DoubleHeight, tokenData, ErrorCode.Success);
    }

    @NonNull private static CommandToken createDoubleWidthHeightToken() {
        final byte[] tokenData = { 0x1d, 0x21, 0x11 }; // GS ! (double width x height)
        return new CommandToken(CommandTokenType.DoubleWidthHeight, tokenData, ErrorCode.Success);
    }

    /**
     * Returns the prepared top-logo bytes. A null logoBuffer means none was passed to buildTokens,
     * and it throws instead of giving an empty token.
     */
    @NonNull private static CommandToken createTopLogoToken(@Nullable final CommandBufferPair logoBuffer) throws PosException {
        if (logoBuffer == null) {
            throw new PosException(ErrorCode.Illegal, "ロゴデータが指定されていない、もしくはsetLogoからの呼び出し");
        }
        return new CommandToken(CommandTokenType.TopLogo, logoBuffer.topLogo.toBytes(), ErrorCode.Success);
    }

    /**
     * Same as createTopLogoToken, but returns the bottom-logo bytes.
     */
    @NonNull private static CommandToken createBottomLogoToken(@Nullable final CommandBufferPair logoBuffer) throws PosException {
        if (logoBuffer == null) {
            throw new PosException(ErrorCode.Illegal, "ロゴデータが指定されていない、もしくはsetLogoからの呼び出し");
        }
        return new CommandToken(CommandTokenType.BottomLogo, logoBuffer.bottomLogo.toBytes(), ErrorCode.Success);
    }

    /**
     * supportsBold changes only the error code; the bytes are the same either way.
     */
    @NonNull private static CommandToken createBoldToken(@NonNull final CaptureCapabilities captureCapabilities) {
        final byte[] tokenData = { 0x1b, 0x45, 0x01 }; // ESC E (bold on)
        return new CommandToken(CommandTokenType.Bold, tokenData, captureCapabilities.supportsBold() ? ErrorCode.Success : ErrorCode.Failure);
    }

    /**
     * No bytes are built for stamping, so this token always reports ErrorCode.Failure.
     */
    @NonNull private static CommandToken createStampToken() {
        return new CommandToken(CommandTokenType.Stamp, new byte[0], ErrorCode.Failure);
    }

    /**
     * Italic has no bytes, and the token always reports ErrorCode.Failure.
     */
    @NonNull private static CommandToken createItalicToken() {
        return new CommandToken(CommandTokenType.Italic, new byte[0], ErrorCode.Failure);
    }

    /**
     * Red has no bytes, and the token always reports ErrorCode.Failure.
     */
    @NonNull private static CommandToken createRedToken() {
        return new CommandToken(CommandTokenType.Red, new byte[0], ErrorCode.Failure);
    }

    /**
     * The right-alignment bytes are kept even when alignment is unsupported; only the error code
     * differs.
     */
    @NonNull private static CommandToken createAlignRightToken(@NonNull final CaptureCapabilities captureCapabilities) {
        final byte[] tokenData = { 0x1b, 0x61, 0x02 }; // ESC a (right align)
        return captureCapabilities.supportsAlignment() ? new CommandToken(CommandTokenType.AlignRight, tokenData, ErrorCode.Success) : new CommandToken(CommandTokenType.AlignRight, tokenData, ErrorCode.Failure);
    }

    /**
     * Works like createAlignRightToken, but with the center value in the third byte.
     */
    @NonNull private static CommandToken createAlignCenterToken(@NonNull final CaptureCapabilities captureCapabilities) {
        final byte[] tokenData = { 0x1b, 0x61, 0x01 }; // ESC a (center align)
        return captureCapabilities.supportsAlignment() ? new CommandToken(CommandTokenType.AlignCenter, tokenData, ErrorCode.Success) : new CommandToken(CommandTokenType.AlignCenter, tokenData, ErrorCode.Failure);
    }

    /**
     * The reverse-video bytes are kept when unsupported; supportsReverse changes only the error
     * code.
     */
    @NonNull private static CommandToken createReverseToken(@NonNull final CaptureCapabilities captureCapabilities) {
        final byte[] tokenData = { 0x1b, 0x1e }; // ESC RS (reverse video)
        return captureCapabilities.supportsReverse() ? new CommandToken(CommandTokenType.Reverse, tokenData, ErrorCode.Success) : new CommandToken(CommandTokenType.Reverse, tokenData, ErrorCode.Failure);
    }

    /**
     * Numbers 1 to 255 fit the single parameter byte. A value of 0 or anything larger gives an
     * Illegal token with no bytes.
     */
    @NonNull private static CommandToken createPrintRegisteredBitmapToken(final int bitmapNumber) {
        if (bitmapNumber >= 1 && bitmapNumber <= 255) {
            final byte[] tokenData = { 0x1d, 0x27, (byte) bitmapNumber, 0x00, 0x0a }; // GS ' (print registered bitmap)
            return new CommandToken(CommandTokenType.PrintRegisteredBitmap, tokenData, ErrorCode.Success);
        } else {
            return new CommandToken(CommandTokenType.PrintRegisteredBitmap, new byte[0], ErrorCode.Illegal);
        }
    }

    /**
     * 指定範囲内で最初に現れる数字列を数値として返す. 数字がない場合は-1.
     */
    private static int parseNumber(@NonNull final String text, final int startIndex, final int length) {
        // Skips non-digits such as ESC, '|' and letters from startIndex, then reads the first run
        // of ASCII digits, so "ESC|12lF" gives 12. A range with no digit, including a length of 0,
        // returns -1. A very long digit run wraps around int and can come out negative.
        int i = startIndex;
        while (i - startIndex < length && !isDigit(text.charAt(i))) {
            ++i;
        }

        if (i - startIndex == length) {
            return -1;
        } else {
            int d = 0;
            while (i - startIndex < length && isDigit(text.charAt(i))) {
                d = d * 10 + (text.charAt(i) - '0');
                ++i;
            }
            return d;
        }
    }

    /**
     * Accepts ASCII digits only, which matches the subtraction of '0' in parseNumber;
     * Character.isDigit would also accept digits from other scripts.
     */
    private static boolean isDigit(final char c) {
        return (c >= '0' && c <= '9');
    }

    /**
     * Converts n to device units; n == -1 (no digits) means one device unit. A result outside 0 to
     * 255 gives an Illegal token with no bytes, because the amount is sent as one byte.
     */
    @NonNull private static CommandToken createUnitFeedToken(
        final int n,
        final int unitsInMillimeters,
        @NonNull final PrinterConfiguration config
    ) {
        final int deviceUnitCount;
        if (n == -1) {
            deviceUnitCount = 1;
        } else if (n < 0) {
            // parseNumber yields a negative value other than -1 only when its digit run overflows
            // int.
            return new CommandToken(CommandTokenType.UnitFeed, new byte[0], ErrorCode.Illegal);
        } else {
            // Skipped for -1, so the default feed is one device unit at any resolution.
            deviceUnitCount = Utility.toDeviceUnits(n, unitsInMillimeters, config.getResolution());
        }
        if (deviceUnitCount < 0 || deviceUnitCount > 255) {
            return new CommandToken(CommandTokenType.UnitFeed, new byte[0], ErrorCode.Illegal);
        } else {
            final byte[] tokenData = { 0x1b, 0x4a, (byte) deviceUnitCount}; // ESC J (feed by the specified amount)
            return new CommandToken(CommandTokenType.UnitFeed, tokenData, ErrorCode.Success);
        }
    }

    /**
     * -1 (ESC|uC) and 1 select level 1, and 2 selects level 2, each sent through both ESC - and FS
     * -. Any other value gives no bytes and ErrorCode.Illegal.
     */
    @NonNull private static CommandToken createUnderLineToken(final int n, @NonNull final CaptureCapabilities captureCapabilities) {
        final ErrorCode errorCode;
        final byte[] tokenData;
        switch (n) {
            case -1:
            case 1:
                errorCode = ErrorCode.Success;
                tokenData = new byte[] { 0x1b, 0x2d, 0x01, 0x1c, 0x2d, 0x01 }; // ESC - / FS - (underline on)
                break;
            case 2:
                errorCode = ErrorCode.Success;
                tokenData = new byte[] { 0x1b, 0x2d, 0x02, 0x1c, 0x2d, 0x02 }; // ESC - / FS - (underline2 on)
                break;
            default:
                errorCode = ErrorCode.Illegal;
                tokenData = new byte[0];
                break;
        }
        // When underline is unsupported, Failure replaces the error code, but the bytes, which may
        // be empty, are kept.
        if (captureCapabilities.supportsUnderline()) {
            return new CommandToken(CommandTokenType.UnderLine, tokenData, errorCode);
        } else {
            return new CommandToken(CommandTokenType.UnderLine, tokenData, ErrorCode.Failure);
        }
    }

    /**
     * Returns a byte-less token with ErrorCode.Failure for any font number.
     */
    @NonNull private static CommandToken createChangeFontTypeToken(final int n) {
        return new CommandToken(CommandTokenType.ChangeFontType, new byte[0], ErrorCode.Failure);
    }

    /**
     * Returns a byte-less token with ErrorCode.Failure for any parameter.
     */
    @NonNull private static CommandToken createFeedCutStampToken(final int n) {
        return new CommandToken(CommandTokenType.FeedCutStamp, new byte[0], ErrorCode.Failure);
    }

    /**
     * Hatching has no bytes and always reports ErrorCode.Failure.
     */
    @NonNull private static CommandToken createHatchingToken() {
        return new CommandToken(CommandTokenType.Hatching, new byte[0], ErrorCode.Failure);
    }

    /**
     * nParsed == -1 (no digits) feeds one line. Values outside 0 to 255 send 0 instead of being
     * truncated, so ESC|300lF sends 0. The token is always Success.
     */
    @NonNull private static CommandToken createFeedToken(final int nParsed, final boolean isReverseFeed) {
        final byte nByte;
        if (nParsed == -1) {
            nByte = (byte) 1;
        } else {
            nByte = (byte) ((nParsed < 0 || nParsed > 255) ? 0 : nParsed);
        }

        if (isReverseFeed) {
            final byte[] tokenData = new byte[] { 0x1b, 0x65, nByte }; // ESC e (reverse feed n lines)
            return new CommandToken(CommandTokenType.ReverseFeed, tokenData, ErrorCode.Success);
        } else {
            final byte[] tokenData = new byte[] { 0x1b, 0x64, nByte }; // ESC d (feed n lines)
            return new CommandToken(CommandTokenType.AnyFeed, tokenData, ErrorCode.Success);
        }
    }

    /**
     * The width scale must be 1 to the mode's maximum width. On success the GS ! byte puts width-1
     * in the high nibble and the current height-1 in the low nibble, and widthScale is stored for
     * later vertical tokens.
     */
    @NonNull private static CommandToken createScaleHorizontalToken(
        final int scaleX,
        @NonNull final PrinterSpecification printerSpecification,
        @NonNull final CharacterSize characterSize
    ) {
        final int maxValueOfPrintingMode = printerSpecification.getCapabilities().getMode().getMaxWidth();

        final byte value;
        if (scaleX == -1) {
            value = 1;
        } else if (scaleX <= 0 || scaleX > maxValueOfPrintingMode) {
            // An out-of-range scale leaves characterSize unchanged and returns a scale-1 token
            // marked Illegal with no bytes.
            return new ScaleHorizontallyCommandToken(new byte[0], 1, ErrorCode.Illegal);
        } else {
            value = (byte) scaleX;
        }

        // GS ! n: 上位4ビットが横倍率、下位4ビットが縦倍率
        final byte[] tokenData = new byte[] { 0x1d, 0x21, (byte) (((value - 1) << 4) + (characterSize.heightScale - 1)) };
        characterSize.widthScale = value;
        return new ScaleHorizontallyCommandToken(tokenData, value, ErrorCode.Success);
    }

    /**
     * Mirrors createScaleHorizontalToken. The height is checked against getMaxHeight, placed in
     * the low nibble next to the current width, and stored in heightScale.
     */
    @NonNull private static CommandToken createScaleVerticalToken(
        final int scaleY,
        @NonNull final PrinterSpecification printerSpecification,
        @NonNull final CharacterSize characterSize
    ) {
        final int maxValueOfPrintingMode = printerSpecification.getCapabilities().getMode().getMaxHeight();
        final byte value;
        if (scaleY == -1) {
            value = 1;
        } else if (scaleY <= 0 || scaleY > maxValueOfPrintingMode) {
            return new CommandToken(CommandTokenType.ScaleVertically, new byte[0], ErrorCode.Illegal);
        } else {
            value = (byte) scaleY;
        }

        final byte[] tokenData = new byte[] { 0x1d, 0x21, (byte) (((characterSize.widthScale - 1) << 4) + (value - 1)) };
        characterSize.heightScale = value;
        return new CommandToken(CommandTokenType.ScaleVertically, tokenData, ErrorCode.Success);
    }

    @NonNull private static CommandToken createCustomColorToken(final int n) {
        return new CommandToken(CommandTokenType.CustomColor, new byte[0], ErrorCode.Failure);
    }

    @NonNull private static CommandToken createRgbColorToken(final int n) {
        return new CommandToken(CommandTokenType.RgbColor, new byte[0], ErrorCode.Failure);
    }

    @NonNull private static CommandToken createSubScriptToken() {
        return new CommandToken(CommandTokenType.SubScript, new byte[0], ErrorCode.Failure);
    }

    @NonNull private static CommandToken createSuperScriptToken() {
        return new CommandToken(CommandTokenType.SuperScript, new byte[0], ErrorCode.Failure);
    }

    /**
     * Clamps again on its own, so it works for any length that is not negative. The substring is
     * converted with the given binaryConversion, and a bad Nibble or Decimal string or an
     * unsupported charset throws PosException from convertToBytes.
     */
    @NonNull private static CommandToken createPathThroughToken(
        @NonNull final String text,
        final int startIndex,
        final int length,
        final int characterSet,
        @NonNull final BinaryConversion binaryConversion
    ) throws PosException {
        final int l;
        if (startIndex + length > text.length()) {
            l = text.length() - startIndex;
        } else {
            l = length;
        }
        final byte[] bytes = convertToBytes(text.substring(startIndex, startIndex + l), characterSet, binaryConversion);
        return new CommandToken(CommandTokenType.PathThrough, bytes, ErrorCode.Success);
    }

    /**
     * The third byte is 1 for UpsideDown and 0 for any other rotation. The token type is Rotate180
     * in both cases.
     */
    @NonNull static CommandToken createRotateToken(@NonNull final Rotation rotation) {
        final byte[] tokenData = new byte[] { 0x1b, 0x7b, 0x00 };
        if (rotation == Rotation.UpsideDown) {
            tokenData[2] = 0x01;
        } else {
            tokenData[2] = 0x00;
        }
        return new CommandToken(CommandTokenType.Rotate180, tokenData, ErrorCode.Success);
    }

    /**
     * Encodes one plain run with no binary conversion. In kanji mode both token fields get the
     * same bytes with bare CRs dropped. Otherwise bare CRs become LF, and for 932 and 950 the
     * first field is wrapped by wrapWithAlignment.
     */
    @NonNull private static CommandToken createTextToken(
        @NonNull final String text,
        final int characterSet,
        final boolean isKanjiModeNow
    ) throws PosException {
        final byte[] normalizedText = convertToBytes(text, characterSet, BinaryConversion.None);
        if (isKanjiModeNow) {
            final byte[] noKanjiEncodedText = normalizeNewlines(normalizedText, false);
            return new DataCommandToken(noKanjiEncodedText, noKanjiEncodedText);
        } else {
            final byte[] noKanjiEncodedText = normalizeNewlines(normalizedText, true);
            final byte[] kanjiEncodedText = wrapWithAlignment(noKanjiEncodedText, characterSet);
            return new DataCommandToken(kanjiEncodedText, noKanjiEncodedText);
        }
    }

    /**
     * Splits text from startIndex to endIndex, both inclusive, into encoded runs and separate
     * tokens for '|', '~' and '€', each of which needs bytes specific to the code page. A '|'
     * right after ESC stays in the text run, which happens when an abandoned ESC| sequence is
     * flushed as text.
     */
    @NonNull private static List<CommandToken> buildTextTokens(
        @NonNull final String text,
        final int startIndex,
        final int endIndex,
        final int characterSet,
        final boolean isKanjiModeNow
    ) throws PosException {
        final List<CommandToken> commandTokens = new ArrayList<>();
        final StringBuilder textBuffer = new StringBuilder();
        int i = startIndex;
        while (i <= endIndex) {
            // i - 1 indexes the whole terminatedText, so this can look at the character just
            // before startIndex. i > 0 keeps charAt in bounds.
            if (i > 0 && text.charAt(i - 1) == '\u001b' && text.charAt(i) == '|') {
                textBuffer.append(text.charAt(i));
            } else if (text.charAt(i) == '|') {
                // The pending run is emitted before the special token, so the output order matches
                // the input.
                if (textBuffer.toString().length() > 0) {
                    commandTokens.add(createTextToken(textBuffer.toString(), characterSet, isKanjiModeNow));
                }
                commandTokens.add(createVerticalBarToken(characterSet));
                textBuffer.setLength(0);
            } else if (text.charAt(i) == '~') {
                if (textBuffer.toString().length() > 0) {
                    commandTokens.add(createTextToken(textBuffer.toString(), characterSet, isKanjiModeNow));
                }
                commandTokens.add(createPrintTildeToken(characterSet));
                textBuffer.setLength(0);
            } else if (text.charAt(i) == '\u20ac') {
                if (textBuffer.toString().length() > 0) {
                    commandTokens.add(createTextToken(textBuffer.toString(), characterSet, isKanjiModeNow));
                }
                commandTokens.add(createPrintEuroToken(characterSet));
                textBuffer.setLength(0);
            } else {
                textBuffer.append(text.charAt(i));
            }
            ++i;
        }
        if (textBuffer.toString().length() > 0) {
            commandTokens.add(createTextToken(textBuffer.toString(), characterSet, isKanjiModeNow));
        }
        return commandTokens;
    }

    /**
     * CR LF becomes LF, and a lone LF is kept. A bare CR becomes LF when wantToShowsEveryNewline
     * is set and is dropped otherwise. So a, CR, b gives a LF b or just ab, while a, CR, LF, b
     * gives a LF b either way.
     */
    @NonNull private static byte[] normalizeNewlines(@NonNull final byte[] bytes, final boolean wantToShowsEveryNewline) {
        final MutableByteArray array = new MutableByteArray();
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == (byte)'\r') {
                // Checking i + 1 == bytes.length first means a CR at the end never reads past the
                // array.
                if (i + 1 == bytes.length || bytes[i + 1] != (byte)'\n') {
                    if (wantToShowsEveryNewline) {
                        // normalizing bare CR to LF.
                        array.add((byte)('\n'));
                    }
                }
            } else {
                array.add(bytes[i]);
            }
        }
        return array.getBinary();
    }

    /**
     * Under 932 the tilde is placed between getPrefixSequence and getKanjiSuffixSequence; other
     * code pages send the bare '~' byte. A capacity of 7 fits the largest case of 3 + 1 + 3 bytes.
     */
    @NonNull private static CommandToken createPrintTildeToken(final int characterSet) {
        final MutableByteArray array = new MutableByteArray(7);

        if (characterSet == CODE_PAGE_932) {
            array.add(getPrefixSequence());
        }
        array.add((byte)('~'));
        if (characterSet == CODE_PAGE_932) {
            array.add(getKanjiSuffixSequence());
        }

        return new CommandToken(CommandTokenType.PrintTilde, array.getBinary(), ErrorCode.Success);
    }

    /**
     * 437 and 999 send the single byte 0xFF. Any other code page sends no bytes, still with
     * ErrorCode.Success, so the euro sign produces no output there.
     */
    @NonNull private static CommandToken createPrintEuroToken(final int characterSet) {
        if (characterSet == CODE_PAGE_437 || characterSet == 999) {
            return new CommandToken(CommandTokenType.PrintEuro, new byte[]{(byte)0xff}, ErrorCode.Success);
        } else {
            return new CommandToken(CommandTokenType.PrintEuro, new byte[0], ErrorCode.Success);
        }
    }

    /**
     * These three-byte sequences are shared with createHeaderToken and the tilde and vertical-bar
     * tokens. Each call returns a new array, so a caller can keep or change it.
     */
    @NonNull static byte[] getKanjiPrefixSequence() {
        return new byte[] { 0x1b, 0x52, 0x41 };
    }

    @NonNull static byte[] getKanjiSuffixSequence() {
        return new byte[] { 0x1b, 0x52, 0x08 };
    }

    @NonNull static byte[] getPrefixSequence() {
        return new byte[] { 0x1b, 0x52, 0x00 };
    }

    /**
     * The opposite of the tilde case: for code pages other than 932, '|' is placed between
     * getKanjiSuffixSequence and getPrefixSequence, while 932 sends the bare byte.
     */
    @NonNull private static CommandToken createVerticalBarToken(final int characterSet) {
        final MutableByteArray array = new MutableByteArray(7);

        if (characterSet != CODE_PAGE_932) {
            array.add(getKanjiSuffixSequence());
        }
        array.add((byte)('|'));
        if (characterSet != CODE_PAGE_932) {
            array.add(getPrefixSequence());
        }

        return new CommandToken(CommandTokenType.PrintVerticalBar, array.getBinary(), ErrorCode.Success);
    }

    /**
     * Only 932 and 950 count here. 126 does not, although createHeaderToken gives it a branch of
     * its own.
     */
    private static boolean isKanjiCodePage(final int characterSet) {
        return (
            characterSet == CODE_PAGE_932 ||
            characterSet == CODE_PAGE_950
        );
    }
    /**
     * true and false give the same five-byte opening and closing sequences that createHeaderToken
     * sends around its settings; the second and fifth bytes are the ones that differ.
     */
    @NonNull private static byte[] createAlignmentSequence(final boolean setAlignToCenter) {
        byte[] result = new byte[5];
        result[0] = 0x1c;
        if (setAlignToCenter) {
            result[1] = 0x26;
        } else {
            result[1] = 0x2e;
        }
        result[2] = 0x1c;
        result[3] = 0x43;
        if (setAlignToCenter) {
            result[4] = 0x01;
        } else {
            result[4] = 0x00;
        }
        return result;
    }

    /**
     * Other code pages get a copy of bytes, so the result never shares an array with its input.
     * For 932 and 950 the result is 5 + n + 5 bytes, so 4 text bytes become 14.
     */
    @NonNull private static byte[] wrapWithAlignment(@NonNull final byte[] bytes, final int characterSet) {
        if (!isKanjiCodePage(characterSet)) {
            // 漢字コードページでない場合、漢字モードの設定・解除は必要ないため、そのまま返す
            return bytes.clone();
        }
        byte[] prefix = createAlignmentSequence(true);
        byte[] suffix = createAlignmentSequence(false);

        byte[] result = new byte[bytes.length + prefix.length + suffix.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(bytes, 0, result, prefix.length, bytes.length);
        System.arraycopy(suffix, 0, result, prefix.length + bytes.length, suffix.length);
        return result;
    }

    /**
     * Each message is tagged with this class's simple name.
     */
    private static void outputDebugLog(@NonNull final String displayCharacter) {
        Debug.outputDebugMessage(BaseTextMethod.class.getSimpleName(), displayCharacter);
    }

    /**
     * States of the buildTokens parser. Default and the partial states consume a character and
     * move on. States named for a finished command build their token on the next character and
     * hand that character back to Default. PathThrough consumes its parameter's worth of
     * characters in one step.
     */
    private enum ControlState {
        Default,
        MayVerticalBarOfEscapeSequence,
        FirstParameter,
        Three,
        Four,
        Five,
        Six,
        Seven,
        Eight,
        Nine,
        Ten,
        Eleven,
        Twelve,
        Thirteen,
        NormalToken,
        WidthHeightNormal,
        DoubleWidth,
        DoubleHeight,
        DoubleWidthHeight,
        TopLogo,
        BottomLogo,
        Bold,
        Stamp,
        Italic,
        Red,
        TwentyFive,
        AlignRight,
        Centering,
        Reverse,
        Cut,
        Thirty,
        State31,
        MayBitmap,
        MayAnyFeed,
        MayUnitFeedOrUnderLine,
        MayReverseFeedOrCustomColor,
        MayScaleHorizontally,
        MayScaleVertically,
        FeedAndCut,
        ChangeFont,
        FeedAndCutAndStamp,
        Hatching,
        AnyFeed,
        UnitFeed,
        UnderLine,
        ReverseFeed,
        ScaleHorizontally,
        ScaleVertically,
        State48,
        State49,
        CustomColor,
        RgbColor,
        FiftySecond,
        SubScript,
        State54,
        SuperScript,
        PathThrough;

        /**
         * Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name that
         * matches no constant.
         */
        public static ControlState fromName(final String name) {
            return Enum.valueOf(ControlState.class, name);
        }
    }

    /**
     * The current width and height scale, each starting at 1. They are combined as width-1 in the
     * high nibble and height-1 in the low nibble of the GS ! parameter.
     */
    static class CharacterSize {
        int widthScale = 1;
        int heightScale = 1;
    }
}
