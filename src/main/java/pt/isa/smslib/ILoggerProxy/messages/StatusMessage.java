package pt.isa.smslib.ILoggerProxy.messages;

import pt.isa.smslib.BuildConfig;
import pt.isa.smslib.commons.enums.TypeProtocol;

public class StatusMessage extends AMessage {

    /**
     * "ABCD S", or "ABCD GS" for a Repsol logger. The message and hibernate flag are not used.
     */
    @Override
    public String encodeMessage(String message, TypeProtocol typeProtocol, Boolean isHibernateMode) {
        return BuildConfig.SMS_CONTROL_CODE + " " + (TypeProtocol.Repsol.equals(typeProtocol)
                ? BuildConfig.REPSOL_PROTOCOL_SMS_STATUS_MESSAGE_TYPE : BuildConfig.SMS_STATUS_MESSAGE_TYPE);
    }
}
