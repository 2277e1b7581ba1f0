package pt.isa.smslib.TekelekProxy.interfaces;

import pt.isa.smslib.commons.interfaces.IProtocolLogic;

/**
 * Operations a Tekelek proxy offers: sending a wake-up and sending an info request.
 */
public interface ITekelekProtocolLogic extends IProtocolLogic {

    /**
     * Send a wakeup message to the sensor.
     */
    void SendWakeUpMessage(String phoneNumber, final String message);


    /**
     * Method responsible to send a get info message
     * to the sensor.
     */
    void SendInfoMessage(String phoneNumber);

}
