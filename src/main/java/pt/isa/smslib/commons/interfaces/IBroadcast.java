/*
 * Contract for an SMS channel: initialize it with a context and listener, send text, then stop it.
 */
package pt.isa.smslib.commons.interfaces;

import android.content.Context;

public interface IBroadcast {
    void Initialize(Context applicationContext, ISmsListener mMessageListener);
    void Send(String to, String content, boolean isDeliverRequired);
    void StopBroadcast();
}
