/*
 * Six measurement point type constants, three of whose names end in CYLINDER_TANK.
 */
package pt.isa.lynx.localstorage.enums;

public enum MeasurementPointTypeEnum {
    HORIZONTAL_TANK, METER_GAS, CYLINDER, HORIZONTAL_CYLINDER_TANK, VERTICAL_CYLINDER_TANK, UNDERGROUND_CYLINDER_TANK
}
