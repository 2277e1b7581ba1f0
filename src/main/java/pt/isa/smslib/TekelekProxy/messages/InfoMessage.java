/*
 * Handles the sensor's ullage query and its reply.
 */
package pt.isa.smslib.TekelekProxy.messages;

import pt.isa.smslib.TekelekProxy.interfaces.ITekelekMessage;

public class InfoMessage extends AMessage implements ITekelekMessage {


    /**
     * Returns this object whether or not the text is Tekelek; it returns null only when parsing
     * throws.
     */
    @Override
    public ITekelekMessage decodeMessage(final String message) {
        try {
            if (isReceiveResponseMessageProtocolTekelek(message)) {
               getTekelekProtocol().DecodeHandler(message);
            }
            return this;

        } catch (final Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public boolean isMessageKnown(String message) {

        if (isKnownMessageProtocolTekelek(message)) {
            return true;
        }

        return false;
    }


    /**
     * The extra content is ignored; the query text never varies.
     */
    @Override
    public String encodeMessage(String extra) {
        return "Ullage=?";
    }
}
