package com.belnonex.fcl.ftp2166000r0.ftppos;

/**
 * Class contains constants that are defined in UPOS SPEC.
 * Cover base error codes and base UPOS state.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class PosConst {

    /**
     * UPOS device states
     */
    public static final int S_CLOSED = 1;
    /**
     * States run from 1 to 4 without gaps.
     */
    public static final int S_IDLE = 2;
    public static final int S_BUSY = 3;
    public static final int S_ERROR = 4;

    /**
     * Base code of the error codes
     */
    private static final int BASE_CODE = 100;

    /**
     * Package-private and not used to build any code here.
     */
    static final int SECONDARY_BASE = 200;

    /**
     * Operation completed successfully
     */
    public static final int SUCCESS = 0;

    /**
     * Error codes are BASE_CODE plus an offset, e.g. E_ILLEGAL is 106; SUCCESS stays 0 so it never
     * collides with them.
     */
    public static final int E_CLOSED = BASE_CODE + 1;
    public static final int E_CLAIMED = BASE_CODE + 2;
    public static final int E_NOTCLAIMED = BASE_CODE + 3;
    public static final int E_NOSERVICE = BASE_CODE + 4;
    public static final int E_DISABLED = BASE_CODE + 5;
    public static final int E_ILLEGAL = BASE_CODE + 6;
    public static final int E_NOHARDWARE = BASE_CODE + 7;
    /**
     * Device is off-line
     */
    public static final int E_OFFLINE = BASE_CODE + 8;
    public static final int E_NOEXIST = BASE_CODE + 9;
    public static final int E_EXISTS = BASE_CODE + 10;
    public static final int E_FAILURE = BASE_CODE + 11;
    /**
     * Operation timed out
     */
    public static final int E_TIMEOUT = BASE_CODE + 12;
    /**
     * Device is busy
     */
    public static final int E_BUSY = BASE_CODE + 13;
    /**
     * Extended error, see {@link PosException#getErrorCodeExtended()}
     */
    public static final int E_EXTENDED = BASE_CODE + 14;


    /**
     * Binary conversion values
     */
    public static final int BC_NONE = 0;
    /**
     * Values 0 to 2 select the binary conversion mode.
     */
    public static final int BC_NIBBLE = 1;
    public static final int BC_DECIMAL = 2;


    public static final int CH_INTERNAL = 1;
    public static final int CH_EXTERNAL = 2;


    public static final int PR_STANDARD = 1;


    /**
     * Power notify values
     */
    public static final int PN_DISABLED = 0;
    public static final int PN_ENABLED = 1;


    /**
     * Power states
     */
    public static final int PS_UNKNOWN = 2000;
    /**
     * PS_ONLINE and PS_OFF_OFFLINE share their numbers with SUE_POWER_ONLINE and
     * SUE_POWER_OFF_OFFLINE, so a status event value can be compared with a power state directly.
     */
    public static final int PS_ONLINE = 2001;
    public static final int PS_OFF_OFFLINE = 2004;

    public static final int EL_OUTPUT = 1;

    /**
     * Error response values for choosing between retry and clear after an error.
     */
    public static final int ER_RETRY = 11;
    public static final int ER_CLEAR = 12;


    /**
     * Power SUE event codes
     */
    public static final int SUE_POWER_ONLINE = 2001;
    public static final int SUE_POWER_OFF_OFFLINE = 2004;


    /**
     * No timeout
     */
    public static final int FOREVER = -1;
}
