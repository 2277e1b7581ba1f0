package pt.isa.smslib.commons.interfaces;

import pt.isa.smslib.commons.smsengine.Sms;

/**
 * Told by the broadcast of send and delivery results and of each SMS received.
 */
public interface ISmsListener {

    void onSmsResultSendBroadcastReceiver(int resultCode);

    void onSmsResultDeliveryBroadcastReceiver(int resultCode);

    /**
     * Called with 0 when sending throws.
     */
    void onSmsSent(int resultCode);

    void onSmsReceived(Sms sms);
}
