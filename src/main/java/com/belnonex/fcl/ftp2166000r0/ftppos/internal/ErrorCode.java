/*
 * Maps integer error codes to enum constants and back: each constant stores its number, toInt
 * returns it, and convertErrorCodeIntToEnum does the reverse lookup with a switch.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public enum ErrorCode {
    Closed(101),
    Claimed(102),
    NotClaimed(103),
    NoService(104),
    Disabled(105),
    Illegal(106),
    NoHardware(107),
    Offline(108),
    NoExist(109),
    Exists(110),
    Failure(111),
    Timeout(112),
    Busy(113),
    Extended(114),

    Success(0);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    @NonNull
    public static ErrorCode convertErrorCodeIntToEnum(final int errorCode) {
        // Only 101 through 114 have cases; Success's 0 and any other value reach the default.
        switch (errorCode) {
            case 101:
                return Closed;
            case 102:
                return Claimed;
            case 103:
                return NotClaimed;
            case 104:
                return NoService;
            case 105:
                return Disabled;
            case 106:
                return Illegal;
            case 107:
                return NoHardware;
            case 108:
                return Offline;
            case 109:
                return NoExist;
            case 110:
                return Exists;
            case 111:
                return Failure;
            case 112:
                return Timeout;
            case 113:
                return Busy;
            case 114:
                return Extended;
            // Debug.raiseAssertion has an empty body, so an unknown code such as 999 or 0 simply
            // comes back as Illegal.
            default:
                Debug.raiseAssertion("ここにはこないはず");
                return ErrorCode.Illegal;
        }
    }

    /**
     * Returns the number given to the constant, e.g. 0 for Success, 114 for Extended.
     */
    public int toInt() {
        return code;
    }
}
