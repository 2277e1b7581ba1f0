/*
 * Three degrees of how much message information was received.
 */
package pt.isa.lynx.localstorage.enums;

public enum MessageInformationReceived {
    ALL_INFORMATION, PARTIAL_INFORMATION, NO_INFORMATION
}
