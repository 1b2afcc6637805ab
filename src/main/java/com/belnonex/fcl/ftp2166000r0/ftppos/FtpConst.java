/*
 * Holds integer constants: extended error codes offset from a private base of 10000, direct-IO
 * command numbers and encoding values, and direct-IO event codes.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

/**
 * Class contains constants that represent FTP specific PTR properties.
 * Common properties are in {@link PosConst}.
 *
 */
public final class FtpConst {

    /**
     * Base code of the FTP specific errors
     */
    private static final int BASE_EPTR = 10000;

    /**
     * The offsets skip 2, so EPTR_POWERSUPPLY is 10001 and EPTR_CUTTER is 10003.
     */
    public static final int EPTR_POWERSUPPLY = BASE_EPTR + 1;
    public static final int EPTR_CUTTER = BASE_EPTR + 3;
    public static final int EPTR_HARDWARE = BASE_EPTR + 4;
    public static final int EPTR_HEADHOT = BASE_EPTR + 5;
    public static final int EPTR_MARK = BASE_EPTR + 6;
    public static final int EPTR_PRESENTER = BASE_EPTR + 7;
    public static final int EPTR_NEEDCONTEXT = BASE_EPTR + 8;


    public static final int PTR_DIO_GET_QR_ENCODING = 4;
    public static final int PTR_DIO_SET_QR_ENCODING = 5;
    public static final int PTR_DIO_SET_BINARY_CONVERSION = 8;
    public static final int PTR_DIO_GET_BINARY_CONVERSION = 9;
    public static final int PTR_DIO_SEND_BINARY_DATA = 10;
    /**
     * Encoding values 0 to 2 share their range with other constants in this class, so context
     * decides their meaning.
     */
    public static final int PTR_DIO_SHIFT_JIS = 0;
    public static final int PTR_DIO_UTF8 = 1;
    public static final int PTR_DIO_GBK = 2;


    /**
     * Event codes come in pairs: presenter error and presenter OK, then low battery and battery
     * OK.
     */
    public static final int PTR_DIE_PRESENTER_ERROR = 0;
    public static final int PTR_DIE_PRESENTER_OK = 1;
    public static final int PTR_DIE_LOW_BATTERY = 2;
    public static final int PTR_DIE_BATTERY_OK = 3;

}
