/*
 * A single measurement unit category constant, VOLUME.
 */
package pt.isa.lynx.localstorage.enums;

public enum MeasurementUnitCategoryEnum {
    VOLUME
}
