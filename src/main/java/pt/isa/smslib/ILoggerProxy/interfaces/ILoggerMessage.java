package pt.isa.smslib.ILoggerProxy.interfaces;

import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IMessage;

/**
 * T is what decodeMessage returns. The implementations here return an ILoggerMessage or null.
 */
public interface ILoggerMessage<T> extends IMessage {

    /**
     * Decodes a logger reply into this message, keeping the values of earlier replies.
     *
     * @param message received from the logger.
     */
    T decodeMessage(final String message);


    /**
     * Builds the text the logger understands.
     *
     * @param message payload of the command, if any.
     * @param typeProtocol protocol of the logger, if known.
     * @param isHibernateMode hibernate flag, may be null.
     */
    String encodeMessage(final String message, final TypeProtocol typeProtocol, final Boolean isHibernateMode);


    /**
     * Method responsible to verify if a given message
     * is a known logger reply.
     *
     * @param message received.
     */
    boolean isMessageKnown(String message);
}
