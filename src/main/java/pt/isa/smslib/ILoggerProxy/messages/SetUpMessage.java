package pt.isa.smslib.ILoggerProxy.messages;

import pt.isa.smslib.BuildConfig;
import pt.isa.smslib.commons.enums.TypeProtocol;

/**
 * Not related to StatusMessage: callers tell the two apart with instanceof.
 */
public class SetUpMessage extends AMessage {

    /**
     * "ABCD I " followed by the setup text. The protocol and hibernate flag are not used.
     */
    @Override
    public String encodeMessage(String message, TypeProtocol typeProtocol, Boolean isHibernateMode) {
        return BuildConfig.SMS_CONTROL_CODE + " " + BuildConfig.SMS_SETUP_MESSAGE_TYPE + " " + message;
    }
}
