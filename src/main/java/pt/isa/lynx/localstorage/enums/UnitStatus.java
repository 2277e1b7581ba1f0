/*
 * Two unit status values, the same names as those in DeviceStatus.
 */
package pt.isa.lynx.localstorage.enums;

public enum UnitStatus {
    OK, DISABLED
}
