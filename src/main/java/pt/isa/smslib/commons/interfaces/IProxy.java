package pt.isa.smslib.commons.interfaces;

/**
 * Generic proxy over the message type M, sending through the broadcast T. Callers use it only as
 * a supertype, so it declares no members.
 */
public interface IProxy<M extends IMessage, T extends IBroadcast> {
}
