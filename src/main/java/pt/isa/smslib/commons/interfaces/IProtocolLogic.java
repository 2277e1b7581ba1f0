/*
 * Contract for protocol logic that reports whether it runs, stops its broadcast, and supplies an
 * UnknownMessage, an immutable wrapper around one number string.
 */
package pt.isa.smslib.commons.interfaces;

public interface IProtocolLogic {
    UnknownMessage getUnknownOriginNumber();

    void StopBroadcast();

    boolean IsRunning();

    public class UnknownMessage {
        private String unknownMessageNumber;

        public UnknownMessage(String unknownMessageNumber) {
            this.unknownMessageNumber = unknownMessageNumber;
        }

        public String getUnknownMessageNumber() {
            return unknownMessageNumber;
        }
    }
}
