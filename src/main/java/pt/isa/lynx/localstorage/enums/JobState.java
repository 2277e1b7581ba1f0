/*
 * Four job states; CLOSED is declared first, so its ordinal is zero.
 */
package pt.isa.lynx.localstorage.enums;

public enum JobState {
    CLOSED, CANCELED, OPEN, REJECTED
}
