/*
 * Four input type constants; valueOf throws IllegalArgumentException for any other spelling.
 */
package pt.isa.lynx.localstorage.enums;

public enum InputTypes {
    ANALOG, DIGITAL, CURRENT, INTERNAL
}
