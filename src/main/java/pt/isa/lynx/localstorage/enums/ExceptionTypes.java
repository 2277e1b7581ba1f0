/*
 * Two exception kind labels, one SQLite-specific and the general EXCEPTION.
 */
package pt.isa.lynx.localstorage.enums;

public enum ExceptionTypes {
    SQLITEEXCEPTION, EXCEPTION
}
