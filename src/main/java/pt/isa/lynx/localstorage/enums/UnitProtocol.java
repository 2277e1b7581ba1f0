/*
 * Three unit protocol constants, one of them ILOGGER with a suffix.
 */
package pt.isa.lynx.localstorage.enums;

public enum UnitProtocol {
    ILOGGER, ILOGGER_REPSOL, TEKELEK
}
