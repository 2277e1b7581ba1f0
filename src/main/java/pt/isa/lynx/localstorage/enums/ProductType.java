/*
 * Three product type constants, declared as LOGGER, TEKELEK, then OTHER.
 */
package pt.isa.lynx.localstorage.enums;

public enum ProductType {
    LOGGER, TEKELEK, OTHER
}
