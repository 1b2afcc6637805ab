/*
 * Link kinds PrinterClient can open; fromName rejects unknown names via Enum.valueOf.
 */
package app.usb.printer;

public enum ConnectionType2 {
    Usb,
    BluetoothClassic;

    public static ConnectionType2 fromName(String name) {
        return Enum.valueOf(ConnectionType2.class, name);
    }
}
