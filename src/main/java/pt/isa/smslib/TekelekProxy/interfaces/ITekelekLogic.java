/*
 * Groups the Tekelek send operations under one logic interface.
 */
package pt.isa.smslib.TekelekProxy.interfaces;

public interface ITekelekLogic extends ITekelekProtocolLogic {
}
