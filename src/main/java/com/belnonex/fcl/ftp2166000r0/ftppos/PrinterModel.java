package com.belnonex.fcl.ftp2166000r0.ftppos;

/**
 * The model of printer.
 */
public enum PrinterModel {

    /**
     * Printer model 62gDsl000.
     */
    Ftp_62gDsl000,
    /**
     * Printer model 62hDsl100.
     */
    Ftp_62hDsl100,
    /**
     * Printer model 629Dsl350.
     */
    Ftp_629Dsl350,
    /**
     * Printer model 639Usl100.
     */
    Ftp_639Usl100,
    /**
     * Printer model 639Usl200.
     */
    Ftp_639Usl200,
    /**
     * Printer model 629Dsl310.
     */
    Ftp_629Dsl310
}
