package pt.isa.smslib.commons;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import pt.isa.smslib.ILoggerProxy.LoggerCodec;
import pt.isa.smslib.TekelekProxy.TekelekCodec;
import pt.isa.smslib.commons.Utils.DeviceCountDownTimer;
import pt.isa.smslib.commons.enums.MessageType;
import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.ICodec;
import pt.isa.smslib.commons.interfaces.IMessage;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.interfaces.IProxy;

/**
 * Base for SMS proxies. It holds the codec, broadcast and listener, filters replies by origin
 * number and drives the countdown timer.
 */
public abstract class AProxy<M extends IMessage, T extends IBroadcast> implements IProxy<M, T> {

    private final long startTime;
    private final long interval = 1000;
    protected Context context;
    protected ICodec<M> Codec;
    protected T Broadcast;
    protected IMessageListener messageListener;
    protected boolean isReceivedMessageKnownNumber;
    protected String unknownNumber;

    protected boolean isRunning;
    protected String phoneNumber;
    protected MessageType messageType;

    // shared by all proxy instances
    private static DeviceCountDownTimer countDownTimer;


    protected AProxy(final ICodec<M> codec, final T broadcast, final IMessageListener messageListener,
                  final long startTime, Context context) {
        Codec = codec;
        Broadcast = broadcast;
        this.messageListener = messageListener;
        this.context = context;
        this.startTime = startTime;
        // Starts as known and flips to false once, on the first foreign number saved.
        isReceivedMessageKnownNumber = true;
        unknownNumber = null;
    }


    /**
     * Method responsible to start count down timer.
     */
    protected void startCountDownTimer() {
        // The timer is static, so starting it for one proxy cancels the countdown of any other
        // proxy.
        if (countDownTimer != null) countDownTimer.cancel();

        countDownTimer = new DeviceCountDownTimer<>(startTime, interval, messageListener, Broadcast);
        countDownTimer.start();
    }


    /**
     * Method responsible for stopping count down timer.
     */
    protected void stopCountDownTimer() {
        if (countDownTimer != null) countDownTimer.cancel();
    }


    /**
     * Method responsible to check if received sms number message is the same to one we been sending to.
     *
     * @param context context app.
     * @param receivedNumber sms received number.
     * @return true if phone number are the same, otherwise false.
     */
    protected boolean isValidOriginPhoneNumber(Context context, final String receivedNumber) {

        // A missing context or number counts as a mismatch, so the SMS then passes only if its
        // text is a known reply.
        if (context == null || phoneNumber == null ||
                phoneNumber.isEmpty() || receivedNumber == null || receivedNumber.isEmpty()) {
            return false;
        }

        // Matches the numbers loosely rather than by exact string, so the same number in different
        // formats can still match.
        return PhoneNumberUtils.compare(context, phoneNumber, receivedNumber);
    }


    // keeps only the first unknown origin number received
    protected void SaveUnknownOriginPhoneNumber(final String receivedNumber) {

        if (!isReceivedMessageKnownNumber) return;

        unknownNumber = receivedNumber;
        isReceivedMessageKnownNumber = false;
    }



    /**
     * Method responsible to verify if we known the received message.
     *
     * @param message received
     * @return true if is a known, otherwise false.
     */
    protected boolean isKnownMessage(final String message) {
        // messageType must be set. A type that does not fit the codec, such as WAKEUP on a Tekelek
        // codec, counts as unknown.
        if (Codec instanceof LoggerCodec) {
            if (messageType.toString().equals(MessageType.STATUS.toString())) {
                return Codec.isMessageKnown(MessageType.STATUS, message);
            } else if (messageType.toString().equals(MessageType.SETUP.toString())) {
                return Codec.isMessageKnown(MessageType.SETUP, message);
            }
        } else if (Codec instanceof TekelekCodec &&
                messageType.toString().equals(MessageType.INFO.toString())) {
            return Codec.isMessageKnown(MessageType.INFO, message);
        }
        return false;
    }



    /**
     * %% Setter and Getters %%
     **/

    public ICodec<M> getCodec() {
        return Codec;
    }

    private void setCodec(ICodec<M> codec) {
        Codec = codec;
    }

    public T getBroadcast() {
        return Broadcast;
    }

    private void setBroadcast(T broadcast) {
        Broadcast = broadcast;
    }


    public IMessageListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
