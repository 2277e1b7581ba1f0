/*
 * Two SMS view kinds, STATUS and SETUP, in that ordinal order.
 */
package pt.isa.lynx.localstorage.enums;

public enum SmsViewTypeEnum {
    STATUS, SETUP
}
