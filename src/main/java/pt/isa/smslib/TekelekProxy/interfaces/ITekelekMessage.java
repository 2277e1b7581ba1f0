package pt.isa.smslib.TekelekProxy.interfaces;

import pt.isa.smslib.commons.interfaces.IMessage;

/**
 * T is what decodeMessage returns. The implementations here return an ITekelekMessage or null.
 */
public interface ITekelekMessage<T> extends IMessage {

    /**
     * Method responsible for return the corresponding message
     * to the received message code.
     *
     * @param message received from Tekelek sensor.
     */
    T decodeMessage(final String message);


    /**
     * Method responsible for return the corresponding message
     * to the code that sensor can understand.
     * @param message extra content used to build the message.
     */
    String encodeMessage(final String message);


    /**
     * Method responsible to verify if a given message code
     * is a known message code.
     *
     * @param message received.
     */
    boolean isMessageKnown(String message);
}
