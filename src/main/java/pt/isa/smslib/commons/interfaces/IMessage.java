/*
 * Empty marker interface that bounds the message types codecs produce and listeners receive.
 */
package pt.isa.smslib.commons.interfaces;

public interface IMessage {
}
