/*
 * Sends and receives SMS through SmsManager and three broadcast receivers, forwarding results to
 * one ISmsListener. Initialize stores the context and listener and registers receivers for sent
 * status, delivery status and incoming SMS. Send depends on that, returning silently while no
 * listener is set. Text over 160 characters goes out multipart, and status intents are attached
 * only when delivery is required. StopBroadcast clears the listener and unregisters, after which
 * Initialize can register again.
 */
package pt.isa.smslib.commons.smsengine;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import pt.isa.smslib.commons.Utils.Utils;
import pt.isa.smslib.commons.interfaces.ISMSBroadcast;
import pt.isa.smslib.commons.interfaces.ISmsListener;

public class SmsBroadcast implements ISMSBroadcast {

    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * These action names are shared by the pending intents in Send and the receiver filters in
     * registerReceivers, which is how status results reach the matching receiver.
     */
    private static String SENT_STATUS = "SMS_SENT";
    private static String DELIVERED_STATUS = "DELIVERED_SMS_ACTION";
    private static SmsBroadcast mInstance;
    /**
     * Send splits text above this threshold, so 160 characters go as one message and 161 go as
     * multipart.
     */
    private static int MAX_SMS_MESSAGE_LENGTH = 160;
    /**
     * Guards Initialize so that receivers are registered once, until StopBroadcast resets the
     * flag.
     */
    private boolean isRegistered = false;
    private Context mContext;
    private ISmsListener smsListener;
    private BroadcastReceiver sentStatusBroadcastReceiver;
    private BroadcastReceiver deliveryStatusBroadcastReceiver;
    private BroadcastReceiver smsReceivedBroadcastReceiver;

    public static SmsBroadcast getInstance() {
        if (mInstance == null) mInstance = new SmsBroadcast();
        return mInstance;
    }

    @Override
    public void Send(String to, String content, boolean isDeliverRequired) {
        // Without a listener, before Initialize or after StopBroadcast, nothing is sent and no
        // callback fires; null content is likewise dropped.
        if (smsListener == null)
            return;
        SmsManager sms = SmsManager.getDefault();
        if (content == null)
            return;
        if (content.length() > MAX_SMS_MESSAGE_LENGTH) {
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
            // divideMessage decides the part count, and each part gets its own pair of pending
            // intents below.
            ArrayList<String> messageParts = sms.divideMessage(content);
            int size = messageParts.size();
            // When delivery is not required, both lists stay empty and no status intents are
            // attached.
            if (isDeliverRequired) {
                for (int i = 0; i < size; i++) {
                    // Every part uses request code 0 and the same action, so each part's result
                    // arrives at the same sent and delivery receivers.
                    sentIntents.add(PendingIntent.getBroadcast(mContext, 0, new
                            Intent(SENT_STATUS), 0));
                    deliveryIntents.add(PendingIntent.getBroadcast(mContext, 0, new
                            Intent(DELIVERED_STATUS), 0));
                }
            }

            try {
                sms.sendMultipartTextMessage(to, null, messageParts,
                        sentIntents, deliveryIntents);
            } catch (Exception e) {
                // A send failure is reported as onSmsSent(0) instead of going through the status
                // receivers.
                if (smsListener != null)
                    smsListener.onSmsSent(0);
                e.printStackTrace();
            }
        } else {
            // Both intents stay null unless delivery is required, in which case the results arrive
            // through the registered receivers.
            PendingIntent sentPI = null, deliveredPI = null;
            if (isDeliverRequired) {
                sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(
                        SENT_STATUS), 0);
                deliveredPI = PendingIntent.getBroadcast(mContext, 0,
                        new Intent(DELIVERED_STATUS), 0);
            }
            try {
                sms.sendTextMessage(to, null, content, sentPI, deliveredPI);
            } catch (Exception e) {
                if (smsListener != null)
                    smsListener.onSmsSent(0);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void Initialize(Context applicationContext, ISmsListener mMessageListener) {
        // Repeat calls while registered are ignored, keeping the first context and listener.
        if (!isRegistered) {
            mContext = applicationContext;
            smsListener = mMessageListener;
            registerReceivers();
            isRegistered = true;
        }
    }

    private void registerReceivers() {
        sentStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (smsListener != null)
                    smsListener.onSmsResultSendBroadcastReceiver(getResultCode());
            }
        };
        deliveryStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (smsListener != null)
                    smsListener.onSmsResultDeliveryBroadcastReceiver(getResultCode());
            }
        };
        smsReceivedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_SMS_RECEIVED)) {
                    SmsMessage[] messages = Utils.getMessagesFromIntent(intent);
                    // With several PDUs, the sender is taken from the last PDU and the bodies are
                    // concatenated, each followed by a newline.
                    String origPhoneNumber = "";
                    String body = "";
                    if (messages != null) {
                        for (int index = 0; index < messages.length; ++index) {
                            origPhoneNumber = messages[index].getOriginatingAddress();
                            body += messages[index].getMessageBody().toString();
                            body += "\n";
                        }
                    }
                    Sms sms = new Sms(origPhoneNumber, body);
                    smsListener.onSmsReceived(sms);
                }
            }
        };
        mContext.getApplicationContext().registerReceiver(sentStatusBroadcastReceiver, new IntentFilter(SENT_STATUS));
        mContext.getApplicationContext().registerReceiver(deliveryStatusBroadcastReceiver, new IntentFilter(DELIVERED_STATUS));
        mContext.getApplicationContext().registerReceiver(smsReceivedBroadcastReceiver, new IntentFilter(ACTION_SMS_RECEIVED));
    }

    @Override
    public void StopBroadcast() {
        // Clearing the listener first makes Send a no-op and silences the status receivers from
        // this point on.
        smsListener = null;
        isRegistered = false;
        // Any failure while unregistering is printed and ignored, and an exception on one call
        // skips the remaining unregister calls.
        try {
            mContext.getApplicationContext().unregisterReceiver(sentStatusBroadcastReceiver);
            mContext.getApplicationContext().unregisterReceiver(deliveryStatusBroadcastReceiver);
            mContext.getApplicationContext().unregisterReceiver(smsReceivedBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
