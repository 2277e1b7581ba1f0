/*
 * Three device type constants, whose ordinals follow declaration order starting at TANK.
 */
package pt.isa.lynx.localstorage.enums;

public enum DeviceTypes {
    TANK, DISPLAY, METER
}
