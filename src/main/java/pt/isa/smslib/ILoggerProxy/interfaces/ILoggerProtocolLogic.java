/*
 * Declares what a logger proxy adds to the generic protocol logic: sending a status request to a
 * destination, with or without a protocol type, sending the setup parameters and reading the
 * control code.
 */
package pt.isa.smslib.ILoggerProxy.interfaces;

import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IProtocolLogic;

/**
 * Operations a logger proxy offers: status requests and the setup.
 */
public interface ILoggerProtocolLogic extends IProtocolLogic {

    void SendStatusMessage(String dest, TypeProtocol typeProtocol);

    void SendStatusMessage(String dest);

    void SendSetupMessage(String dest, String prefixNumberLogger, String parameter1, String parameter2,
                          int channelUnitExtension, Integer[] radioChannels, boolean isHibernateMode,
                          int maxNumberCaracByMessage);

    String GetControlCode();
}
