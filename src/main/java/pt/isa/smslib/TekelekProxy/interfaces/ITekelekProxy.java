/*
 * Joins the generic proxy contract with the Tekelek send operations.
 */
package pt.isa.smslib.TekelekProxy.interfaces;

import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.IProxy;

public interface ITekelekProxy<T extends IBroadcast> extends IProxy<ITekelekMessage, T>, ITekelekLogic  {
}
