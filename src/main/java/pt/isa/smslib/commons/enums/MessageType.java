/*
 * Kinds of message a codec can encode, decode or recognise.
 */
package pt.isa.smslib.commons.enums;

public enum MessageType{
    STATUS, SETUP, WAKEUP, INFO
}
