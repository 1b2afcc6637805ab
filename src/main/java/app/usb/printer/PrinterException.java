/*
 * Checked exception for printer failures, carrying an error code, a detail text, a sub code and
 * optionally a printer status. The shorter constructors chain into the four-argument one, which
 * turns a null detail into an empty string. The sub code defaults to -1 and the status to null.
 * PrinterClient attaches a status when a send stops on a printer error or a printing report.
 */
package app.usb.printer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class PrinterException extends Exception {
    @NonNull
    private final PrinterErrorCode errorCode;
    @NonNull
    private final String detail;
    private final int subCode;
    @Nullable
    private final PrinterStatus status;

    public PrinterException(@NonNull PrinterErrorCode errorCode) {
        this(errorCode, "");
    }

    public PrinterException(@NonNull PrinterErrorCode errorCode, @Nullable String detail) {
        this(errorCode, detail, -1);
    }

    PrinterException(@NonNull PrinterErrorCode errorCode, @Nullable String detail, int subCode) {
        this(errorCode, detail, subCode, null);
    }

    PrinterException(@NonNull PrinterErrorCode errorCode, @Nullable String detail, @Nullable PrinterStatus status) {
        this(errorCode, detail, -1, status);
    }

    PrinterException(@NonNull PrinterErrorCode errorCode, @Nullable String detail, int subCode, @Nullable PrinterStatus status) {
        this.errorCode = errorCode;
        if (detail == null) {
            this.detail = "";
        } else {
            this.detail = detail;
        }
        this.subCode = subCode;
        this.status = status;
    }

    @NonNull
    public PrinterErrorCode getErrorCode() {
        return this.errorCode;
    }

    @NonNull
    String getDetail() {
        return this.detail;
    }

    int getSubCode() {
        return this.subCode;
    }

    @Nullable
    public PrinterStatus getStatus() {
        return this.status;
    }
}
