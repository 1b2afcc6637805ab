/*
 * Validates input for the mode-3 MaxiCode command. The input must be 15 to 85 bytes, with an
 * optional structured header. After that come six alphanumeric characters and two three-digit
 * groups, each closed by a GS byte (0x1D), followed by any nonzero bytes. getMode supplies the
 * fourth command byte.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import java.util.Arrays;

public final class MaxiCode3 extends BaseMaxiCode {
    @Override
    byte getMode() { return (byte) 0x01; }

    @Override
    void validateLength(@NonNull byte[] data) throws PosException {
        if (data.length < 15) {
            throw new PosException(ErrorCode.Illegal);
        }
        if (data.length > 85) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void validateData(@NonNull byte[] data) throws PosException {
        // A malformed header throws here; a missing one sends the input down the no-header checks.
        boolean hasHeader = hasStructuredHeader(data);

        if (hasHeader) {
            // Together with the 85-byte cap from validateLength, an input with a header holds 24
            // to 85 bytes.
            if (data.length - 23 > 70) {
                throw new PosException(ErrorCode.Illegal);
            }
            // With a header at least 15 bytes must follow it, so the minimum total is 24.
            if (data.length - BaseMaxiCode.headerLength < 15) {
                throw new PosException(ErrorCode.Illegal);
            }
        } else {
            if (data.length - 14 > 70) {
                throw new PosException(ErrorCode.Illegal);
            }
            if (data.length < 14) {
                throw new PosException(ErrorCode.Illegal);
            }
        }

        byte[] dataToValidate;
        if (hasHeader) {
            // Skipping the header makes index 0 the first field byte, so the same position rules
            // serve both forms.
            dataToValidate = Arrays.copyOfRange(data, BaseMaxiCode.headerLength, data.length);
        } else {
            dataToValidate = data;
        }
        for (int i = 0; i < dataToValidate.length; i++) {
            // Each of the first six bytes may be a digit, an uppercase letter A–Z, a space, or
            // punctuation from '"' (0x22) to '/' (0x2F); a lowercase letter or '!' throws.
            if (i >= 0 && i <= 5) {
                if ((0x30 > dataToValidate[i] || dataToValidate[i] > 0x39)
                        && (0x41 > dataToValidate[i] || dataToValidate[i] > 0x5A)
                        && dataToValidate[i] != 0x20
                        && (0x22 > dataToValidate[i] || dataToValidate[i] > 0x2F)) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i == 6 || i == 10 || i == 14) {
                if (dataToValidate[i] != 0x1D) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i >= 7 && i <= 9) {
                if (dataToValidate[i] < 0x30 || dataToValidate[i] > 0x39) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i >= 11 && i <= 13) {
                if (dataToValidate[i] < 0x30 || dataToValidate[i] > 0x39) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i >= 15) {
                // Everything after the last separator is free text except the zero byte.
                if (dataToValidate[i] == 0) {
                    throw new PosException(ErrorCode.Illegal);
                }
            }
        }
    }

    public MaxiCode3(
            @NonNull String text,
            @NonNull Size size,
            @NonNull BinaryConversion binaryConversion) throws PosException {
        super(text, size, binaryConversion);
    }

    @Override
    @NonNull
    public String getName() {
        return "MaxiCode Mode 3";
    }
}
