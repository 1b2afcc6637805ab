/*
 * Logging hooks whose bodies are empty, so every call returns without output.
 */
package app.usb.printer;

final class DebugLog {
    static void log(String msg) {
    }

    static void logError(String msg) {
    }

    static void logTagged(String tag, String msg) {
    }
}
