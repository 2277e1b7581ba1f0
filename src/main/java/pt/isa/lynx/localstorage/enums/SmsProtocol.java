/*
 * Three SMS protocol constants, two of which have single-letter names.
 */
package pt.isa.lynx.localstorage.enums;

public enum SmsProtocol {
    I, R, TEKELEK
}
