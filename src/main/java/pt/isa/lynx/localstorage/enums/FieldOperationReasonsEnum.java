/*
 * A single field operation reason constant, OTHERS, so values() has length one.
 */
package pt.isa.lynx.localstorage.enums;

public enum FieldOperationReasonsEnum {
    OTHERS
}
