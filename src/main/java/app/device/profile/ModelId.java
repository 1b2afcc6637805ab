package app.device.profile;

/**
 * Enum of supported printer models.
 *
 */
public enum ModelId {

    /**
     * Constant names are matched as text by fromName, so renaming one changes which strings are
     * accepted.
     */
    Ftp_62hWsl001,

    Ftp_62gDsl000,

    Ftp_62hDsl100,

    Ftp_629Dsl350,

    Ftp_639Usl100,

    Ftp_639Usl200,

    Ftp_629Dsl310,

    Ftp_638Wsl100,

    Ftp_62eDsl100,

    ;

    /**
     * Returns enum value that matches the name passed as parameter, if possible, otherwise an error
     * is raised.
     *
     * @param model string representation of model within the enum
     * @return enumerated value
     */
    public static ModelId fromName(final String model) {

        // Matching is exact and case sensitive, as Enum.valueOf is; an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        return ModelId.valueOf(model);
    }

}
