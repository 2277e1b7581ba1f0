/*
 * Three job homepage states, declared as PENDING, STARTED, then CLOSED.
 */
package pt.isa.lynx.localstorage.enums;

public enum JobHomepage {
    PENDING, STARTED, CLOSED
}
