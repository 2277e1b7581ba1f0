/*
 * Two device status values, with OK declared before DISABLED.
 */
package pt.isa.lynx.localstorage.enums;

public enum DeviceStatus {
    OK, DISABLED
}
