/*
 * Four disclaimer text placement choices; valueOf needs the exact uppercase names.
 */
package pt.isa.lynx.localstorage.enums;

public enum DisclaimerTextPosition {
    KEEP_ORIGINAL_TEXT, INSERT_ABOVE, INSERT_BELOW, REPLACE_EXISTING_TEXT
}
