/*
 * A single configuration-template unit type constant, so values() has one entry.
 */
package pt.isa.lynx.localstorage.enums;

public enum ConfigurationTemplatesUnitTypesEnum {
    COMMUNICATION_TYPE
}
