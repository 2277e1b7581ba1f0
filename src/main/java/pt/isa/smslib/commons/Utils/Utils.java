/*
 * Turns the raw PDU payload of an SMS-received intent into SmsMessage objects, one per PDU, in the
 * order the intent lists them.
 */
package pt.isa.smslib.commons.Utils;

import android.content.Intent;
import android.telephony.SmsMessage;

public class Utils {

    public static SmsMessage[] getMessagesFromIntent(Intent intent) {

        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        // A missing or empty "pdus" extra yields null rather than an empty array.
        if (messages == null || messages.length == 0) return null;

        byte[][] pduObjs = new byte[messages.length][];

        for (int i = 0; i < messages.length; i++) {
            // Each element must be a byte array, or the cast throws ClassCastException.
            pduObjs[i] = (byte[]) messages[i];
        }
        byte[][] pdus = new byte[pduObjs.length][];
        SmsMessage[] msg = new SmsMessage[pdus.length];
        for (int i = 0, length = pdus.length; i < length; ++i) {
            pdus[i] = pduObjs[i];
            msg[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msg;
    }
}
