/*
 * Enumerates three protocol variants, ISA, Repsol and TEKELEK, as plain constants.
 */
package pt.isa.smslib.commons.enums;

public enum TypeProtocol{
    ISA, Repsol, TEKELEK
}
