/*
 * Three field operation kinds, with ordinals running from zero to two in the order shown.
 */
package pt.isa.lynx.localstorage.enums;

public enum FieldOperationType {
    INSTALLATION, MAINTENANCE, REMOVE_TELEMETRY
}
