/*
 * Pairs each binary conversion mode with a fixed integer code and converts codes back to modes.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.belnonex.fcl.ftp2166000r0.ftppos.PosException;

/**
 * バイナリ変換
 */

public enum BinaryConversion {
    /** No binary */
    None(0),
    /** 16進数 */
    Nibble(1),
    /** 10進数 */
    Decimal(2);
    private final int value;

    BinaryConversion(int value) {
        this.value = value;
    }

    @NonNull
    public static BinaryConversion parseEnum(int n) throws PosException {
        // Scans all constants: 2 yields Decimal, while an unknown code such as 3 asserts and
        // throws PosException with Failure.
        for (BinaryConversion item : BinaryConversion.values()) {
            if (item.value == n) {
                return item;
            }
        }

        Debug.raiseAssertion("ここにはこない");
        throw new PosException(ErrorCode.Failure);
    }

    public int toInt() {
        return value;
    }
}
