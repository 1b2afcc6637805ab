/*
 * Names the two link types a device connection can use.
 */
package com.belnonex.fcl.ftp2166000r0.ftppos;

public enum ConnectionType {

    Usb,
    BluetoothClassic
}
