package pt.isa.smslib.ILoggerProxy.messages;

import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.ILoggerProxy.protocol.AProtocol;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolIsa;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolRepsol;
import pt.isa.smslib.commons.enums.TypeProtocol;

/**
 * Shared state for logger messages: the protocol type of the last reply and the values of every
 * reply of the exchange. A reply with any S&lt;n&gt;: token is Repsol; otherwise one with a unit,
 * channel or radio token is ISA; anything else is unknown.
 */
public abstract class AMessage implements ILoggerMessage {

    private TypeProtocol typeProtocol;
    private LoggerProtocolIsa loggerProtocolIsa;
    private LoggerProtocolRepsol loggerProtocolRepsol;


    @Override
    public ILoggerMessage decodeMessage(final String message) {
        try {
            // Returns itself even when the text is unknown, with the protocol type cleared.
            typeProtocol = getProtocol(message);
            if (TypeProtocol.ISA.equals(typeProtocol)) {
                if (loggerProtocolIsa == null) loggerProtocolIsa = new LoggerProtocolIsa();
                loggerProtocolIsa.DecodeHandler(message);
            } else if (TypeProtocol.Repsol.equals(typeProtocol)) {
                if (loggerProtocolRepsol == null) loggerProtocolRepsol = new LoggerProtocolRepsol();
                loggerProtocolRepsol.DecodeHandler(message);
            }
            return this;

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public boolean isMessageKnown(String message) {
        return getProtocol(message) != null;
    }


    private static TypeProtocol getProtocol(final String message) {
        if (message == null) return null;

        TypeProtocol protocol = null;
        for (String token : message.trim().split("\\s+")) {
            if (token.matches(LoggerProtocolRepsol.SENSOR_TOKEN)) return TypeProtocol.Repsol;
            if (token.matches(AProtocol.UNIT_TOKEN) || token.matches(LoggerProtocolIsa.CHANNEL_TOKEN)) {
                protocol = TypeProtocol.ISA;
            }
        }
        return protocol;
    }


    public TypeProtocol getTypeProtocol() {
        return typeProtocol;
    }

    public LoggerProtocolIsa getLoggerProtocolIsa() {
        return loggerProtocolIsa;
    }

    public LoggerProtocolRepsol getLoggerProtocolRepsol() {
        return loggerProtocolRepsol;
    }
}
