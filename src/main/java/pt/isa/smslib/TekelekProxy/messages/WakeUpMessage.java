/*
 * Builds the wake-up command; it never parses or recognises replies.
 */
package pt.isa.smslib.TekelekProxy.messages;

import pt.isa.smslib.TekelekProxy.interfaces.ITekelekMessage;

public class WakeUpMessage extends AMessage implements ITekelekMessage {

    @Override
    public String encodeMessage(final String extra) {

        if (extra == null || extra.isEmpty()) return null;

        // Appends the activation suffix, for example "1234" gives "1234,R3=ACTIVE".
        return extra + ",R3=ACTIVE";
    }


    @Override
    public ITekelekMessage decodeMessage(final String message) {
        return null;
    }


    @Override
    public boolean isMessageKnown(String message) {
        return false;
    }
}
