/*
 * SmsDevice: a plain stand-in, for Robolectric tests only, for the field devices that
 * pt.isa.smslib talks to over SMS: an ISA or Repsol logger, or a Tekelek tank sensor. It is not a
 * real device and nothing leaves the test. answer() reads the last SMS the library sent (through
 * Robolectric's ShadowSmsManager), reports it sent and delivered through the SMS's PendingIntents,
 * and answers with SMS_RECEIVED broadcasts, each carrying a GSM 7-bit SMS-DELIVER PDU from this
 * device's number, built from the values the device was given.
 *
 * Logger replies are whitespace-separated KEY:VALUE tokens:
 *   BAT:<battery> NET:<signal> MEM:<0|1> FW:<firmware> CLK:<yy/MM/dd HH:mm[:ss]>  (unit values)
 *   C<n>:<value>  an ISA channel;  R<n>:<radioId>/<quality>  its radio data, in a second SMS
 *   S<n>:<value>  a Repsol sensor
 * A status request ("ABCD S" or "ABCD GS") gets the unit values and every channel or sensor. A
 * setup ("ABCD I ...") gets the unit values when it carries SYS:, and the channels or sensors when
 * it carries C<n>: tokens (so each part of a two-part setup gets its own answer). A command
 * without the device's control code gets "????: 2"; a device given an error code N answers every
 * command with "????: N". Tekelek: "Ullage=?" gets "Ullage=<n>cms:0"; the wake-up gets nothing.
 */
package smsdevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pt.isa.smslib.BuildConfig;

public class SmsDevice {

    public enum Kind { ISA, REPSOL, TEKELEK }

    private final String number;
    private final Kind kind;
    private String unitValues = "";
    private final Map<Integer, String> channels = new TreeMap<>();
    private final Map<Integer, String> radios = new TreeMap<>();
    private String ullage;
    private int errorCode;
    private boolean silent;

    /** number: the device's SIM number, international, e.g. "+351912345678". */
    public SmsDevice(String number, Kind kind) {
        this.number = number;
        this.kind = kind;
    }

    /** The logger's unit values; a null value is left out of the replies. */
    public SmsDevice unit(String battery, String signal, String memory, String firmware, String clock) {
        String[] keys = {"BAT", "NET", "MEM", "FW", "CLK"};
        String[] values = {battery, signal, memory, firmware, clock};
        unitValues = "";
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) unitValues += keys[i] + ":" + values[i] + " ";
        }
        return this;
    }

    /** An ISA channel's value, or a Repsol sensor's. */
    public SmsDevice channel(int n, String value) {
        channels.put(n, value);
        return this;
    }

    /** The radio data of an ISA wireless channel. */
    public SmsDevice radio(int n, String radioId, String quality) {
        radios.put(n, radioId + "/" + quality);
        return this;
    }

    public SmsDevice ullage(String cms) {
        ullage = cms;
        return this;
    }

    /** Every logger command is answered with this status code (1..8). */
    public SmsDevice errorCode(int code) {
        errorCode = code;
        return this;
    }

    /** The SMS still reach the device, but it never answers. */
    public SmsDevice silent() {
        silent = true;
        return this;
    }

    /**
     * Takes the last SMS sent to this device, reports it sent and delivered, and answers it.
     * Returns its text, or null when no SMS was sent to this device.
     */
    public String answer() {
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sms = manager.getLastSentTextMessageParams();
        if (sms == null || !PhoneNumberUtils.compare(app(), number, sms.getDestinationAddress())) return null;
        manager.clearLastSentTextMessageParams();

        report(sms.getSentIntent());
        report(sms.getDeliveryIntent());
        if (!silent) {
            for (String reply : replies(sms.getText())) receive(reply);
        }
        return sms.getText();
    }

    /** Delivers one SMS with this text from the device to the phone. */
    public void receive(String text) {
        if (text.length() > 160) throw new IllegalArgumentException("one SMS holds 160 characters: " + text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(number, text)});
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> replies(String text) {
        List<String> replies = new ArrayList<>();
        if (kind == Kind.TEKELEK) {
            if (text.equals("Ullage=?")) replies.add("Ullage=" + ullage + "cms:0");
            return replies;
        }
        if (!text.startsWith(BuildConfig.SMS_CONTROL_CODE + " ")) {
            replies.add("????: 2");
            return replies;
        }
        if (errorCode != 0) {
            replies.add("????: " + errorCode);
            return replies;
        }
        String command = text.substring(BuildConfig.SMS_CONTROL_CODE.length() + 1);
        boolean status = command.equals(BuildConfig.SMS_STATUS_MESSAGE_TYPE)
                || command.equals(BuildConfig.REPSOL_PROTOCOL_SMS_STATUS_MESSAGE_TYPE);
        if (!status && !command.startsWith(BuildConfig.SMS_SETUP_MESSAGE_TYPE + " ")) return replies;

        boolean withChannels = status || command.matches(".*\\bC\\d+:.*");
        String reply = status || command.contains("SYS:") ? unitValues : "";
        if (withChannels) {
            for (Map.Entry<Integer, String> channel : channels.entrySet()) {
                reply += (kind == Kind.ISA ? "C" : "S") + channel.getKey() + ":" + channel.getValue() + " ";
            }
        }
        if (!reply.isEmpty()) replies.add(reply.trim());

        String radio = "";
        for (Map.Entry<Integer, String> entry : radios.entrySet()) radio += "R" + entry.getKey() + ":" + entry.getValue() + " ";
        if (kind == Kind.ISA && withChannels && !radio.isEmpty()) replies.add(radio.trim());
        return replies;
    }

    private static void report(PendingIntent intent) {
        if (intent == null) return;
        try {
            intent.send(Activity.RESULT_OK);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * An SMS-DELIVER PDU (3GPP TS 23.040): no SMSC, international originating address in swapped
     * BCD, GSM 7-bit text packed LSB first. Letters, digits, space and : ? - / . % + , = have the
     * same code in GSM 7-bit as in ASCII.
     */
    static byte[] pdu(String from, String text) {
        String digits = from.replaceAll("[^0-9]", "");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0x04);
        b.write(digits.length());
        b.write(0x91);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            b.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        b.write(0);
        b.write(0);
        b.write(new byte[]{0x42, 1, 1, 0x21, 0, 0, 0}, 0, 7);
        b.write(text.length());
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                b.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) b.write(acc);
        return b.toByteArray();
    }
}
