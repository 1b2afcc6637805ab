/*
 * Link states; fromName throws IllegalArgumentException for a name matching no constant.
 */
package app.usb.printer;

public enum ConnectionState {
    Disconnected,
    Connected,
    Closed;

    public static ConnectionState fromName(String name) {
        return Enum.valueOf(ConnectionState.class, name);
    }
}
