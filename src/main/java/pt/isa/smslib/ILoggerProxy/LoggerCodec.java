/*
 * Maps a message type to a status or setup logger message. Encode creates the message and
 * remembers it, so a later decode of the same type can parse text into it. Encode must therefore
 * come first: decoding a type never encoded on this codec returns null. Types are compared by
 * their string form.
 */
package pt.isa.smslib.ILoggerProxy;

import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.ILoggerProxy.messages.SetUpMessage;
import pt.isa.smslib.ILoggerProxy.messages.StatusMessage;
import pt.isa.smslib.commons.enums.MessageType;
import pt.isa.smslib.commons.interfaces.ICodec;

public class LoggerCodec implements ICodec<ILoggerMessage> {

    private StatusMessage statusMessage;
    private SetUpMessage setUpMessage;

    /**
     * Each call replaces the remembered message of that type, so decode works on the most recently
     * encoded one.
     */
    @Override
    public ILoggerMessage Encode(MessageType type) {
        if (type == null)
            return null;
        if (type.toString().equals(MessageType.STATUS.toString())) {
            statusMessage = new StatusMessage();
            return statusMessage;
        } else if (type.toString().equals(MessageType.SETUP.toString())) {
            setUpMessage = new SetUpMessage();
            return setUpMessage;
        }
        return null;
    }

    @Override
    public ILoggerMessage Decode(MessageType type, String msg) {
        if (type != null && msg != null) {
            if (type.toString().equals(MessageType.STATUS.toString())) {
                if (statusMessage != null) {
                    return statusMessage.decodeMessage(msg);
                }
            } else if (type.toString().equals(MessageType.SETUP.toString())) {
                if (setUpMessage != null) {
                    return setUpMessage.decodeMessage(msg);
                }
            }
        }
        return null;
    }

    /**
     * Checks against a fresh message rather than the remembered one, so it works before Encode and
     * leaves the decode state untouched.
     */
    @Override
    public boolean isMessageKnown(MessageType type, String message){
        if (type.toString().equals(MessageType.STATUS.toString())) {
            return new StatusMessage().isMessageKnown(message);
        } else if (type.toString().equals(MessageType.SETUP.toString())) {
            return new SetUpMessage().isMessageKnown(message);
        }
        return false;
    }

}
