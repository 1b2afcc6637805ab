/*
 * Decodes a raw status record into flags. PrinterStatus gets an implementation from the
 * specification and calls each flag method plus parseRawStatus once per record, passing an array
 * that may be one byte shorter than the status length.
 */
package app.usb.printer;

import android.support.annotation.NonNull;

public interface StatusParser {
    boolean isDrawerOpen(@NonNull byte[] bufStatus);

    boolean isCoverOpen(@NonNull byte[] bufStatus);

    boolean isPaperEmpty(@NonNull byte[] bufStatus);

    boolean isPaperLow(@NonNull byte[] bufStatus);

    boolean isAutoStatusEnabled(@NonNull byte[] bufStatus);

    boolean isOverheated(@NonNull byte[] bufStatus);

    boolean isPrinting(@NonNull byte[] bufStatus);

    boolean isUnknownFlag(@NonNull byte[] bufStatus);

    boolean isStatusOffline(@NonNull byte[] bufStatus);

    boolean isCutterError(@NonNull byte[] bufStatus);

    boolean isRecoverable(@NonNull byte[] bufStatus);

    boolean isError(@NonNull byte[] bufStatus);

    short parseRawStatus(@NonNull byte[] bufStatus);

    byte getExpectedSequence();
}
