package pt.isa.smslib.ILoggerProxy.interfaces;

import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.IProxy;

/**
 * Joins the generic proxy over ILoggerMessage with the logger operations.
 */
public interface ILoggerProxy<T extends IBroadcast> extends IProxy<ILoggerMessage, T>, ILoggerProtocolLogic {
}
