/*
 * Callbacks for send and delivery result codes, for decoded messages tagged with proxy type and
 * status, and for timeout.
 */
package pt.isa.smslib.commons.interfaces;

import pt.isa.smslib.commons.enums.ProxyType;

public interface IMessageListener {

    void onSmsResultSendBroadcastReceiver(int resultCode);

    void onSmsResultDeliveryBroadcastReceiver(int resultCode);

    void getIMessage(ProxyType type, int statusCode, IMessage message, boolean isComplete);

    public void onSmsResultTimeout();
}
