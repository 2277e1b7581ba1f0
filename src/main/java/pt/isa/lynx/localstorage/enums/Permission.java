/*
 * Two permission constants; valueOf accepts only these exact single-letter names.
 */
package pt.isa.lynx.localstorage.enums;

public enum Permission {
    R, W
}
