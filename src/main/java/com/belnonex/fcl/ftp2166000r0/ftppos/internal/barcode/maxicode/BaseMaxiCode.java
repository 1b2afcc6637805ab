/*
 * Turns text into a byte command for a MaxiCode symbol. The constructor converts the text with
 * UTF-8 and the supplied conversion, and rejects any requested size under 228 by 228. It then runs
 * the subclass length and data checks and builds the command once. Subclasses supply only the mode
 * byte and the two checks, and the getters read back the finished command and the fixed size.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.MutableByteArray;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.BaseBarcode;

import java.nio.charset.StandardCharsets;

public abstract class BaseMaxiCode extends BaseBarcode {
    public static final Size MAX_SIZE = new Size(228, 228);

    /**
     * Byte count of the structured-message header that hasStructuredHeader checks and that
     * subclasses skip before validating the rest.
     */
    static final int headerLength = 9;

    @NonNull private final byte[] printerCommand;

    abstract byte getMode();

    abstract void validateLength(@NonNull byte[] data) throws PosException;
    abstract void validateData(@NonNull byte[] data) throws PosException;

    @NonNull private byte[] buildPrinterCommand(@NonNull byte[] data) {
        final MutableByteArray mutableBinary = new MutableByteArray(data.length + 8);
        mutableBinary.add((byte) 0x1D);
        mutableBinary.add((byte) 0x6B);
        mutableBinary.add((byte) 0x81);
        mutableBinary.add(getMode());
        mutableBinary.add((byte) 0x01);
        mutableBinary.add((byte) 0x01);
        // The length goes low byte first, so a 300-byte payload gives 44 then 1.
        mutableBinary.add((byte) (data.length % 256));
        mutableBinary.add((byte) (data.length / 256));
        mutableBinary.add(data);
        return mutableBinary.getBinary();
    }

    // Detects the "[)>" RS "01" GS + two digits structured-message header; a malformed one is rejected
    static boolean hasStructuredHeader(@NonNull byte[] data) throws PosException {
        if (data.length < BaseMaxiCode.headerLength) {
            return false;
        }
        // Only a leading '[' commits the input to having a header; after that, any mismatch in
        // bytes 1 to 8 throws instead of returning false.
        if (data[0] != 0x5B) {
            return false;
        }
        if (data[1] != 0x29 || data[2] != 0x3E || data[3] != 0x1E || data[4] != 0x30 || data[5] != 0x31 || data[6] != 0x1D
                || data[7] < 0x30 || data[7] > 0x39 || data[8] < 0x30 || data[8] > 0x39) {
            throw new PosException(ErrorCode.Illegal);
        }
        return true;
    }

    BaseMaxiCode(
            @NonNull String text,
            @NonNull Size size,
            @NonNull BinaryConversion binaryConversion) throws PosException {
        byte[] data = convertToBytes(text, StandardCharsets.UTF_8, binaryConversion);
        if (size.getWidth() < MAX_SIZE.getWidth() || size.getHeight() < MAX_SIZE.getHeight()) {
            throw new PosException(ErrorCode.Illegal);
        }
        // Length is checked before content, so an input outside a subclass's length range fails
        // before any content check runs.
        validateLength(data);
        validateData(data);
        printerCommand = buildPrinterCommand(data);
    }

    @Override
    @NonNull public final byte[] getPrinterCommand() { return printerCommand; }

    /**
     * Reports 228 by 228 whatever size was passed in, since the constructor only requires at least
     * that much room.
     */
    @Override
    @NonNull public final Size getSize() { return MAX_SIZE; }
}
