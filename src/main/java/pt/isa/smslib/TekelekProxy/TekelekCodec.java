/*
 * Builds and parses Tekelek sensor messages for the proxy. Encode creates a fresh WakeUpMessage or
 * InfoMessage and keeps it in a field. Decode then asks that same kept instance to parse the reply
 * text. So for any message type, Encode must run before Decode; until then Decode returns null.
 */
package pt.isa.smslib.TekelekProxy;

import pt.isa.smslib.TekelekProxy.interfaces.ITekelekMessage;
import pt.isa.smslib.TekelekProxy.messages.InfoMessage;
import pt.isa.smslib.TekelekProxy.messages.WakeUpMessage;
import pt.isa.smslib.commons.enums.MessageType;
import pt.isa.smslib.commons.interfaces.ICodec;

public class TekelekCodec implements ICodec<ITekelekMessage> {

    /**
     * The last InfoMessage made by Encode; Decode fills this object, so each new Encode replaces
     * any state an earlier reply left in it.
     */
    private InfoMessage infoMessage;
    private WakeUpMessage wakeUpMessage;


    /**
     * Types are compared by their toString text; any type other than WAKEUP or INFO, and a null
     * type, give null.
     */
    @Override
    public ITekelekMessage Encode(final MessageType messageType) {

        if (messageType == null) return null;

        if (messageType.toString().equals(MessageType.WAKEUP.toString())) {
            wakeUpMessage = new WakeUpMessage();
            return wakeUpMessage;
        } else if (messageType.toString().equals(MessageType.INFO.toString())) {
            infoMessage = new InfoMessage();
            return infoMessage;
        }
        return null;
    }


    /**
     * Returns null for null input, for a type other than WAKEUP or INFO, or when Encode has not
     * yet made an instance of that type.
     */
    @Override
    public ITekelekMessage Decode(final MessageType messageType, final String message) {

        if (messageType == null || message == null) return null;

        if (messageType.toString().equals(MessageType.WAKEUP.toString())) {
            if (wakeUpMessage != null) {
                return wakeUpMessage.decodeMessage(message);
            }
        } else if (messageType.toString().equals(MessageType.INFO.toString())) {
            if (infoMessage != null)
                return infoMessage.decodeMessage(message);
        }
        return null;
    }

    /**
     * Only INFO can be recognised here, and it is checked on a throwaway instance, so the instance
     * Decode fills is left untouched.
     */
    @Override
    public boolean isMessageKnown(MessageType messageType, String message){
        if (messageType.toString().equals(MessageType.INFO.toString())) {
            return new InfoMessage().isMessageKnown(message);
        }
        return false;
    }
}
