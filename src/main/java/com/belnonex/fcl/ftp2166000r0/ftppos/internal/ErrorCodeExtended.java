/*
 * Pairs each extended error constant with a number, exposed by toInt, and converts numbers back to
 * constants through convertErrorCodeExtendedIntToEnum. Declaration order differs from numeric
 * order, so rely on the stored codes, not on ordinal().
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * ErrorCode.Extendedのときだけ意味のある、拡張エラーコード.
 */
public enum ErrorCodeExtended {
    None(0),
    JrnEmpty(202),
    RecEmpty(203),
    SlpEmpty(204),
    CoverOpen(201),
    JrnCartridgeRemoved(208),
    RecCartridgeRemoved(211),
    SlpCartridgeRemoved(214),
    JrnCartridgeEmpty(209),
    RecCartridgeEmpty(212),
    SlpCartridgeEmpty(215),
    JrnHeadCleaning(210),
    RecHeadCleaning(213),
    SlpHeadCleaning(216),
    SlpForm(205),
    TooBig(206),
    BadFormat(207),

    /**
     * Constants from 10001 up have no case in the converter, so their numbers cannot be turned
     * back into these constants.
     */
    PowerSupplyError(10001),
    CutterError(10003),
    HardwareError(10004),
    HeadTooHot(10005),
    MarkError(10006),
    PresenterError(10007),
    NeedContext(10008);

    private final int code;

    ErrorCodeExtended(int code) {
        this.code = code;
    }

    @NonNull
    public static ErrorCodeExtended convertErrorCodeExtendedIntToEnum(int errorCodeExtended) {
        // Cases cover 0 and 201 through 216; each number in that range maps to exactly one
        // constant.
        switch (errorCodeExtended) {
            case 0:
                return ErrorCodeExtended.None;
            case 201:
                return ErrorCodeExtended.CoverOpen;
            case 202:
                return ErrorCodeExtended.JrnEmpty;
            case 203:
                return ErrorCodeExtended.RecEmpty;
            case 204:
                return ErrorCodeExtended.SlpEmpty;
            case 205:
                return ErrorCodeExtended.SlpForm;
            case 206:
                return ErrorCodeExtended.TooBig;
            case 207:
                return ErrorCodeExtended.BadFormat;
            case 208:
                return ErrorCodeExtended.JrnCartridgeRemoved;
            case 209:
                return ErrorCodeExtended.JrnCartridgeEmpty;
            case 210:
                return ErrorCodeExtended.JrnHeadCleaning;
            case 211:
                return ErrorCodeExtended.RecCartridgeRemoved;
            case 212:
                return ErrorCodeExtended.RecCartridgeEmpty;
            case 213:
                return ErrorCodeExtended.RecHeadCleaning;
            case 214:
                return ErrorCodeExtended.SlpCartridgeRemoved;
            case 215:
                return ErrorCodeExtended.SlpCartridgeEmpty;
            case 216:
                return ErrorCodeExtended.SlpHeadCleaning;
            // Any other input, including 10003 from CutterError.toInt(), ends here; the assertion
            // call does nothing and None is returned.
            default:
                Debug.raiseAssertion("ここにはこないはず");
                return ErrorCodeExtended.None;
        }
    }

    /**
     * Gives the stored number, e.g. 201 for CoverOpen although it is declared after SlpEmpty.
     */
    public int toInt() {
        return code;
    }
}
