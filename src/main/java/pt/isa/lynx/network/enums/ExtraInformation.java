/*
 * Declares a single constant, SiteId, naming one kind of extra information.
 */
package pt.isa.lynx.network.enums;

public enum ExtraInformation {
    SiteId
}
