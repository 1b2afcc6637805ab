/*
 * Static debug hooks whose empty bodies make every call return at once, doing nothing.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

public final class Debug {
    public static void outputDebugMessage(final String className, String message) {
    }

    static void outputMessage(String message) {
    }

    public static void raiseAssertion(final String message) {
    }
}
