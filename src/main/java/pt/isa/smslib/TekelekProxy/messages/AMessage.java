package pt.isa.smslib.TekelekProxy.messages;

import pt.isa.smslib.TekelekProxy.protocol.TekelekProtocol;
import pt.isa.smslib.commons.enums.TypeProtocol;

/**
 * Shared state for Tekelek messages: the protocol type and, once a Tekelek reply is seen, the
 * parsed protocol values.
 */
public class AMessage {

    private TypeProtocol typeProtocol;
    private TekelekProtocol tekelekProtocol;


    /**
     * Method responsible to verify if the encoded message
     * receive is from Tekelek Protocol.
     * If the message is from Tekelek Protocol the protocol object
     * is created when missing and the protocol type is set,
     * otherwise the protocol type is cleared.
     *
     * @param message encoded message.
     *
     * @return true message protocol is tekelek, otherwise false is return.
     */
    public boolean isReceiveResponseMessageProtocolTekelek(final String message) {
        if (isKnownMessageProtocolTekelek(message)) {
            setTypeProtocol(TypeProtocol.TEKELEK);

            // The object is reused across replies, so a later reply only overwrites the fields it
            // parses.
            if (tekelekProtocol == null) {
                tekelekProtocol = new TekelekProtocol();
            }
            return true;
        }

        // Cleared so that a rejected reply cannot keep TEKELEK from an earlier one.
        setTypeProtocol(null);
        return false;
    }





    /**
     * Auxiliary method responsible to verity if the received message
     * is Tekelek protocol.
     *
     * @param message received.
     * @return true if is tekelek protocol, otherwise false.
     */
    protected boolean isKnownMessageProtocolTekelek(final String message) {
        // Needs the prefix "Ullage=" and "cms:" anywhere after it. For example, "Ullage=120cms:x"
        // passes and "Ullage=?" does not.
        return (message != null && !message.isEmpty()) &&
                (message.startsWith("Ullage=") && message.contains("cms:"));
    }



    public TypeProtocol getTypeProtocol() {
        return typeProtocol;
    }

    public void setTypeProtocol(TypeProtocol typeProtocol) {
        this.typeProtocol = typeProtocol;
    }


    public TekelekProtocol getTekelekProtocol() {
        return tekelekProtocol;
    }
}
