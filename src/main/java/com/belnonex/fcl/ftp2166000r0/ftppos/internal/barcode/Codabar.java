/*
 * Validates Codabar input and supplies its module width and character count to the shared 1D
 * barcode base. The constructor also requires the text to convert to US-ASCII. checkBarcodeData
 * demands at least three bytes, and checkDataLength limits the character set and requires a
 * start/stop letter at both ends and nowhere else. computeModules uses checkData to charge the
 * counted characters a different bar/space mix from the rest.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import java.nio.charset.StandardCharsets;

public final class Codabar extends Base1DBarcode {

    public Codabar(@NonNull final String data, @NonNull final Size size, final int characterAlignment,
                   @NonNull final BinaryConversion binaryConversion) throws PosException {
        super(data, size, characterAlignment, binaryConversion);

        // US-ASCII へ変換できるか確認する(変換結果は使わない)
        BaseBarcode.convertToBytes(data, StandardCharsets.US_ASCII, binaryConversion);
    }

    /**
     * Start/stop letters are A-D in either case; checkDataLength requires one at the first and
     * last positions and rejects them everywhere else.
     */
    private static boolean isStartStop(final byte data) {
        return ((byte) 'A') <= data && data <= ((byte) 'D') ||
                ((byte) 'a') <= data && data <= ((byte) 'd');
    }

    /**
     * Counts the bytes that take the wider module width in computeModules: '+', ':', '.', '/' and
     * A-D or a-d.
     */
    private static int checkData(@NonNull final byte[] data) {
        int count = 0;
        for (byte c : data) {
            if (c == ((byte) '+') || c == ((byte) ':') || c == ((byte) '.') || c == ((byte) '/')) {
                count++;
            }
            // A byte can pass at most one of the two tests, so each byte adds at most one to the
            // count.
            if (((byte) 'A') <= c && c <= ((byte) 'D') ||
                    ((byte) 'a') <= c && c <= ((byte) 'd')) {
                count++;
            }
        }
        return count;
    }

    @Override
    void checkBarcodeData(@NonNull final byte[] data) throws PosException {
        // Three bytes is the minimum: a start letter, a stop letter and, since checkDataLength
        // forbids start/stop letters inside, at least one body character.
        if (data.length < 3) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void checkDataLength(@NonNull final byte[] data) throws PosException {
        for (int i = 0; i < data.length; i++) {
            // The range '-' to '/' admits '-', '.' and '/'; any other byte outside digits, A-D,
            // a-d, '$', '+' and ':' is rejected.
            if (!('0' <= data[i] && data[i] <= '9' ||
                    'A' <= data[i] && data[i] <= 'D' ||
                    'a' <= data[i] && data[i] <= 'd' ||
                    data[i] == '$' || data[i] == '+' || data[i] == ':' ||
                    '-' <= data[i] && data[i] <= '/')) {
                throw new PosException(ErrorCode.Illegal);
            }
            if (i == 0 || i == data.length - 1) {
                if (!isStartStop(data[i])) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else {
                if (isStartStop(data[i])) {
                    throw new PosException(ErrorCode.Illegal);
                }
            }
        }
    }

    @Override
    int computeModules(@NonNull final byte[] data, final int xMag, final int yMag) throws PosException {
        int count = checkData(data);
        // Ordinary characters cost 5 xMag + 2 yMag, counted ones 4 xMag + 3 yMag, and every
        // character adds one xMag; e.g. "A12B" with xMag 2, yMag 3 has count 2, giving 16*2 + 17*2
        // + 2*4 = 74.
        return (xMag * 5 + yMag * 2) * (data.length - count) + (xMag * 4 + yMag * 3) * count + xMag * data.length;
    }

    @Override
    int computeLength(@NonNull final byte[] data) throws PosException {
        // The length includes the start and stop letters, since they are part of the data bytes.
        return data.length;
    }

    @Override
    byte getBarcodeType() {
        return (byte) 'G';
    }

    @Override
    @NonNull
    public String getName() {
        return "Codabar";
    }
}
