/*
 * Four key value types, two numeric kinds and two bitmask kinds.
 */
package pt.isa.lynx.localstorage.enums;

public enum KeyTypes {
    INTEGER, DECIMAL, WEEK_BITMASK, HOUR_BITMASK
}
