/*
 * Failure categories carried by PrinterException; fromName maps an exact constant name through
 * Enum.valueOf and throws IllegalArgumentException otherwise.
 */
package app.usb.printer;

public enum PrinterErrorCode {
    Disconnected,
    Timeout,
    IllegalParameter,
    NotFoundDevice,
    NoPermissionOrNotSupported,
    PrinterError,
    FailedConnectingPrinter,
    None;

    public static PrinterErrorCode fromName(String name) {
        return Enum.valueOf(PrinterErrorCode.class, name);
    }
}
