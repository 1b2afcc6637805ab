/*
 * Single-method callback that receives a message string for a log file.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

public interface OutputLog {
    void outputToLogFile(String message);
}
