/*
 * Lists four field operation states: OPEN, CLOSE, CANCEL and SYNC.
 */
package pt.isa.lynx.network.enums;

public enum FieldOperationStatus {

    OPEN,
    CLOSE,
    CANCEL,
    SYNC;
}
