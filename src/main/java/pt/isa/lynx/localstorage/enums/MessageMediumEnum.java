/*
 * Four message transport mediums, with names spelled exactly as shown, such as SATELLITEHTTP.
 */
package pt.isa.lynx.localstorage.enums;

public enum MessageMediumEnum {
    TCP, SMS, HTTP, SATELLITEHTTP
}
