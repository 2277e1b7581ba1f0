/*
 * Converts between MessageType-tagged text and message objects, and tests whether text matches a
 * type.
 */
package pt.isa.smslib.commons.interfaces;

import pt.isa.smslib.commons.enums.MessageType;

public interface ICodec<T extends IMessage> {
    T Decode(MessageType type, String message);
    T Encode(MessageType type);
    boolean isMessageKnown(MessageType type, String message);
}
