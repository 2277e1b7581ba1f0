/*
 * Closed set of two configuration-template device type constants.
 */
package pt.isa.lynx.localstorage.enums;

public enum ConfigurationTemplatesDeviceTypesEnum {
    CONTROL_SUPPORT, DEVICE_PASS
}
