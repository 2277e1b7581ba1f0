/*
 * Two equipment kinds, UNIT and DEVICE.
 */
package pt.isa.lynx.localstorage.enums;

public enum EquipmentType {
    UNIT, DEVICE
}
