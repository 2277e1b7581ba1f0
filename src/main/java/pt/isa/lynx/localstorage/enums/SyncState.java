/*
 * Three synchronisation states, one of them covering photos that are not yet synced.
 */
package pt.isa.lynx.localstorage.enums;

public enum SyncState {
    SYNCED, NOT_SYNCED, PHOTOS_NOT_SYNCED
}
