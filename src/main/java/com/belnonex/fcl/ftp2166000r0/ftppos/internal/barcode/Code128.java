/*
 * Validates Code 128 input written as a brace-escaped byte string and derives its module width and
 * symbol length. checkDataLength walks the bytes as a small state machine: it requires "{" plus A,
 * B or C to open a code set, treats each later "{" as an escape whose next byte is a control (set
 * switch, one-byte shift 'S', function digit or literal brace), and checks every other byte
 * against the active set's range. It stores its tallies in the dataLength and pairCount fields,
 * which computeModules and computeLength read, so checkDataLength must have run on the same
 * instance before either of them.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.Debug;
import com.belnonex.fcl.ftp2166000r0.ftppos.internal.ErrorCode;

public final class Code128 extends Base1DBarcode {

    /**
     * Number of symbols after removing the opening "{" and the second byte of each escape pair;
     * zero means checkDataLength has not stored a value yet.
     */
    private int dataLength = 0;
    /**
     * Count of unshifted data bytes seen while code set C was active, recorded by checkDataLength.
     */
    private int pairCount = 0;

    public Code128(@NonNull final String data, @NonNull final Size size, final int characterAlignment,
                   @NonNull final BinaryConversion binaryConversion) throws PosException {
        super(data, size, characterAlignment, binaryConversion);
    }

    @Override
    void checkBarcodeData(@NonNull final byte[] data) throws PosException {
        if (data.length <= 2) {
            throw new PosException(ErrorCode.Illegal);
        }
    }

    @Override
    void checkDataLength(@NonNull final byte[] data) throws PosException {
        // codeSet holds 1, 2 or 3 for sets A, B and C; shiftCodeSet is the set used for the single
        // byte that follows an "{S" shift.
        int codeSet = 0;
        int shiftCodeSet = 0;
        // Bytes that do not become symbols: the opening "{" and each escape's control byte, but
        // not the escape's own "{".
        int count = 0;
        int pairCount = 0;
        boolean isBraceChar = false;
        boolean isCodeSetElement = false;
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                if (data[i] != '{') {
                    throw new PosException(ErrorCode.Illegal);
                } else {
                    count++;
                }
            }
            // The byte after the opening "{" picks the starting code set; anything but A, B or C
            // is rejected.
            if (i == 1) {
                if (data[i] == 'A') {
                    codeSet = 1;
                } else if (data[i] == 'B') {
                    codeSet = 2;
                } else if (data[i] == 'C') {
                    codeSet = 3;
                } else {
                    throw new PosException(ErrorCode.Illegal);
                }
            } else if (i >= 2) {
                // isBraceChar means the previous byte was an escape "{", so this byte is its
                // control byte and must be one of "{", '1'-'4', 'A', 'B', 'C' or 'S'.
                if (isBraceChar) {
                    if (data[i] == '{' || data[i] == '1' || data[i] == '2' || data[i] == '3' ||
                            data[i] == '4' || data[i] == 'A' || data[i] == 'B' || data[i] == 'C' || data[i] == 'S') {
                        count++;
                        isBraceChar = false;
                    } else {
                        throw new PosException(ErrorCode.Illegal);
                    }
                    // An escape that arrives while a shift is still pending cancels the shift and
                    // is judged against shiftCodeSet: a set letter switches codeSet, and another
                    // 'S' re-arms the shift toward the other of A and B.
                    if (isCodeSetElement) {
                        isCodeSetElement = false;
                        // CodeSetAとBとCが切り替わるとき
                        switch (shiftCodeSet) {
                            case 1:
                                if (data[i] == 'A') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == 'B') {
                                    codeSet = 2;
                                } else if (data[i] == 'C') {
                                    codeSet = 3;
                                } else if (data[i] == 'S') {
                                    shiftCodeSet = 2;
                                    isCodeSetElement = true;
                                } else if (data[i] == '{') {
                                    throw new PosException(ErrorCode.Illegal);
                                }
                                break;
                            case 2:
                                if (data[i] == 'B') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == 'A') {
                                    codeSet = 1;
                                } else if (data[i] == 'C') {
                                    codeSet = 3;
                                } else if (data[i] == 'S') {
                                    shiftCodeSet = 1;
                                    isCodeSetElement = true;
                                }
                                break;
                            // shiftCodeSet is only ever assigned 0, 1 or 2, and isCodeSetElement
                            // is set only together with 1 or 2, so no set C shift reaches here.
                            default:
                                break;
                        }
                    } else {
                        // Naming the set already active is rejected. In A and B the other letters
                        // switch sets and 'S' arms a one-byte shift to the opposite set. A "{"
                        // control is rejected in A but accepted in B. In C only 'A', 'B' or '1'
                        // pass.
                        switch (codeSet) {
                            case 1:
                                if (data[i] == 'A') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == 'B') {
                                    codeSet = 2;
                                } else if (data[i] == 'C') {
                                    codeSet = 3;
                                } else if (data[i] == 'S') {
                                    isCodeSetElement = true;
                                    shiftCodeSet = 2;
                                } else if (data[i] == '{') {
                                    throw new PosException(ErrorCode.Illegal);
                                }
                                break;
                            case 2:
                                if (data[i] == 'B') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == 'A') {
                                    codeSet = 1;
                                } else if (data[i] == 'C') {
                                    codeSet = 3;
                                } else if (data[i] == 'S') {
                                    isCodeSetElement = true;
                                    shiftCodeSet = 1;
                                }
                                break;
                            case 3:
                                if (data[i] == '{') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == '2' || data[i] == '3' || data[i] == '4') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == 'C') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == 'A') {
                                    codeSet = 1;
                                } else if (data[i] == 'B') {
                                    codeSet = 2;
                                } else if (data[i] == 'S') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == '2') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == '3') {
                                    throw new PosException(ErrorCode.Illegal);
                                } else if (data[i] == '4') {
                                    throw new PosException(ErrorCode.Illegal);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A "{" outside a control position starts an escape; the next byte is then
                    // read as its control byte.
                    if (data[i] == '{') {
                        if (isBraceChar) {
                            isBraceChar = false;
                        } else {
                            isBraceChar = true;
                        }
                    } else {
                        // A pending shift applies to exactly this one byte, which is checked
                        // against the shifted set before the shift is cleared.
                        if (isCodeSetElement) {
                            switch (shiftCodeSet) {
                                case 1:
                                    // Set A allows bytes 0x00 to 0x5F. Java bytes are signed, so
                                    // bytes of 0x80 and above are negative.
                                    if (data[i] < 0 || data[i] > 0x5F) {
                                        throw new PosException(ErrorCode.Illegal);
                                    }
                                    break;
                                case 2:
                                    // Set B accepts 0x20 to 0x7F; because bytes are signed, bytes
                                    // of 0x80 and above are negative and fail the lower bound.
                                    if (data[i] < 0x20 || 0x7F < data[i]) {
                                        throw new PosException(ErrorCode.Illegal);
                                    }
                                    break;
                                case 3:
                                    // Set C compares raw byte values, so any byte from 0 to 99
                                    // passes, including ASCII digits 48-57, while 'd' (100) fails.
                                    if (data[i] < 0 || 99 < data[i]) {
                                        throw new PosException(ErrorCode.Illegal);
                                    }
                                    break;
                                default:
                                    throw new PosException(ErrorCode.Illegal);
                            }
                            isCodeSetElement = false;
                        } else {
                            switch (codeSet) {
                                case 1:
                                    if (data[i] < 0 || data[i] > 0x5F) {
                                        throw new PosException(ErrorCode.Illegal);
                                    }
                                    break;
                                case 2:
                                    if (data[i] < 0x20 || 0x7F < data[i]) {
                                        throw new PosException(ErrorCode.Illegal);
                                    }
                                    break;
                                case 3:
                                    // Each unshifted set C byte counts toward pairCount, which
                                    // computeLength adds back.
                                    pairCount++;
                                    if (data[i] < 0 || 99 < data[i]) {
                                        throw new PosException(ErrorCode.Illegal);
                                    }
                                    break;
                                default:
                                    throw new PosException(ErrorCode.Illegal);
                            }
                        }
                    }
                }
            }
        }
        // A trailing '{' or a shift with no character after it leaves the sequence unfinished.
        if (isBraceChar || isCodeSetElement) {
            throw new PosException(ErrorCode.Illegal);
        }
        // Only the first call on an instance stores the tallies; later calls validate but leave
        // the fields unchanged.
        if (this.dataLength == 0) {
            this.dataLength = data.length - count;
            this.pairCount = pairCount;
        }
    }

    @Override
    int computeModules(@NonNull final byte[] data, final int xMag, final int yMag) throws PosException {
        // Zero means checkDataLength has not yet stored the lengths for this instance.
        if (dataLength == 0) {
            Debug.raiseAssertion("先にcheckDataRangeメソッドを呼ぶ必要があります");
        }
        // Each symbol is 11 modules, with one symbol added to dataLength plus 13 more modules;
        // e.g. "{B12" gives dataLength 3, so with xMag 2 the width is 11*2*4 + 26 = 114.
        return 11 * xMag * (dataLength + 1) + 13 * xMag;
    }

    @Override
    int computeLength(@NonNull final byte[] data) throws PosException {
        // data.length - dataLength equals the bytes removed by checkDataLength, so this is
        // dataLength minus those bytes plus pairCount; e.g. "{B12" gives 3 - 1 + 0 = 2, and "{C"
        // followed by bytes 12 and 34 gives 3 - 1 + 2 = 4.
        return (dataLength - (data.length - dataLength)) + this.pairCount;
    }

    @Override
    byte getBarcodeType() {
        return (byte) 'I';
    }

    @Override
    @NonNull
    public String getName() {
        return "Code128";
    }
}
