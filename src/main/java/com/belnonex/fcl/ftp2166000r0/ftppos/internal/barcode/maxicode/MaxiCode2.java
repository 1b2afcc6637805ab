/*
 * Validates input for the mode-2 MaxiCode command. The input must be 18 to 85 bytes, with an
 * optional structured header. After that comes a fixed layout of nine digits and two three-digit
 * groups, each closed by a GS byte (0x1D), followed by any nonzero bytes. getMode supplies the
 * fourth byte of the command.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

import java.util.Arrays;

public final class MaxiCode2 extends BaseMaxiCode {
    @Override
    byte getMode() { return (byte) 0x00; }

    @Override
    void validateLength(@NonNull byte[] data) throws PosException {
        if (data.length < 18) {
            throw new PosException(ErrorCode.Illegal);
        }
        if (data.length > 85) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void validateData(@NonNull byte[] data) throws PosException {
        // A malformed header throws here rather than falling through to the no-header checks.
        boolean hasHeader = hasStructuredHeader(data);

        if (hasHeader) {
            if (data.length - 27 > 70) {
                throw new PosException(ErrorCode.Illegal);
            }
            // With a header, at least 18 bytes must follow it, so the minimum total is 27.
            if (data.length - BaseMaxiCode.headerLength < 18) {
                throw new PosException(ErrorCode.Illegal);
            }
        } else {
            if (data.length - 18 > 70) {
                throw new PosException(ErrorCode.Illegal);
            }
            if (data.length < 18) {
                throw new PosException(ErrorCode.Illegal);
            }
        }

        byte[] dataToValidate;
        if (hasHeader) {
            // The header is dropped so that the position checks below count from the first byte
            // after it.
            dataToValidate = Arrays.copyOfRange(data, BaseMaxiCode.headerLength, data.length);
        } else {
            dataToValidate = data;
        }
        for (int i = 0; i < dataToValidate.length; i++) {
            // Positions 0–8, 10–12 and 14–16 must be ASCII digits and positions 9, 13 and 17 must
            // be GS. So 123456789 GS 840 GS 001 GS followed by text passes, while a letter at
            // position 3 throws.
            if (i >= 0 && i <= 8) {
                if (dataToValidate[i] < 0x30 || dataToValidate[i] > 0x39) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i == 9 || i == 13 || i == 17) {
                if (dataToValidate[i] != 0x1D) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i >= 10 && i <= 12) {
                if (dataToValidate[i] < 0x30 || dataToValidate[i] > 0x39) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i >= 14 && i <= 16) {
                if (dataToValidate[i] < 0x30 || dataToValidate[i] > 0x39) {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i >= 18) {
                // Past the fixed fields, only a zero byte is refused.
                if (dataToValidate[i] == 0) {
                    throw new PosException(ErrorCode.Illegal);
                }
            }
        }
    }

    public MaxiCode2(
            @NonNull String text,
            @NonNull Size size,
            @NonNull BinaryConversion binaryConversion) throws PosException {
        super(text, size, binaryConversion);
    }

    @Override
    @NonNull
    public String getName() {
        return "MaxiCode Mode 2";
    }
}
