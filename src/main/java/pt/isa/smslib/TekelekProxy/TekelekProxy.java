/*
 * Runs one SMS exchange with a Tekelek sensor through a codec, a broadcast sender and a listener.
 * A send call records the message type and target number, initialises the broadcast with this
 * object as its SMS listener and sends the encoded text. Send and delivery results and incoming
 * SMS come back through the listener callbacks. Replies are decoded only while the recorded type
 * is INFO, and a decoded Tekelek reading is reported before StopBroadcast clears the running flag,
 * the shared timer and the broadcast.
 */
package pt.isa.smslib.TekelekProxy;

import android.content.Context;

import pt.isa.smslib.TekelekProxy.interfaces.ITekelekMessage;
import pt.isa.smslib.TekelekProxy.interfaces.ITekelekProxy;
import pt.isa.smslib.TekelekProxy.messages.InfoMessage;
import pt.isa.smslib.commons.AProxy;
import pt.isa.smslib.commons.enums.MessageType;
import pt.isa.smslib.commons.enums.ProxyType;
import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IBroadcast;
import pt.isa.smslib.commons.interfaces.ICodec;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.interfaces.IProtocolLogic;
import pt.isa.smslib.commons.interfaces.ISmsListener;
import pt.isa.smslib.commons.smsengine.Sms;
import android.app.Activity;

public class TekelekProxy<T extends IBroadcast> extends AProxy<ITekelekMessage, T> implements ISmsListener, ITekelekProxy<T> {


    public TekelekProxy(final ICodec<ITekelekMessage> codec, final T broadcast, final long startTime, final IMessageListener messageListener, Context context) {
        super(codec, broadcast, messageListener, startTime, context);
    }


    @Override
    public void SendWakeUpMessage(final String phoneNumber, final String message) {

        // The type is set first because onSmsReceived and isKnownMessage read it when replies
        // arrive.
        messageType = MessageType.WAKEUP;
        Broadcast.Initialize(context, this);
        this.phoneNumber = phoneNumber;

        // A null or empty message encodes to null, and that null is what Send receives; for "ABC"
        // the text is "ABC,R3=ACTIVE".
        final String messageToSend = Codec.Encode(MessageType.WAKEUP).encodeMessage(message);

        Broadcast.Send(phoneNumber, messageToSend, false);
        isRunning = true;
    }


    /**
     * Sends "Ullage=?". Unlike the wake-up path, this one restarts the shared countdown timer
     * before sending.
     */
    @Override
    public void SendInfoMessage(final String phoneNumber) {

        messageType = MessageType.INFO;
        Broadcast.Initialize(context, this);
        this.phoneNumber = phoneNumber;

        final String messageToSend = Codec.Encode(MessageType.INFO).encodeMessage(null);

        startCountDownTimer();
        Broadcast.Send(phoneNumber, messageToSend, true);
        isRunning = true;
    }


    /**
     * Any result other than RESULT_OK ends the exchange; the listener always receives the code
     * afterwards.
     */
    @Override
    public void onSmsResultSendBroadcastReceiver(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            // stop sending broadcast and stop countDownTimer
            StopBroadcast();
        }

        messageListener.onSmsResultSendBroadcastReceiver(resultCode);
    }


    @Override
    public void onSmsResultDeliveryBroadcastReceiver(int resultCode) {

        if (resultCode != Activity.RESULT_OK) {
            // stop sending broadcast and stop countDownTimer
            StopBroadcast();
        }

        messageListener.onSmsResultDeliveryBroadcastReceiver(resultCode);
    }


    /**
     * Reports through the listener's send-result callback, the same one
     * onSmsResultSendBroadcastReceiver uses.
     */
    @Override
    public void onSmsSent(final int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            // stop sending broadcast and stop countDownTimer
            StopBroadcast();
        }

        messageListener.onSmsResultSendBroadcastReceiver(resultCode);
    }


    @Override
    public void onSmsReceived(final Sms sms) {

        // if received Sms is null, no need to continue
        // so we have to update the user interface and finish
        if (sms == null || sms.getMsg() == null) {
            StopBroadcast();

            // Failure is reported with 0 and false, the counterpart of the -1 and true used for
            // success in HandleInfoMessage.
            messageListener.getIMessage(ProxyType.TEKELEK, 0, null, false);
            return;
        }


        // this message number doesn't match the origin phone number,
        // verify if this a known message
        if (!isValidOriginPhoneNumber(context, sms.getAddress())) {
            if (!isKnownMessage(sms.getMsg())) {
                // lets ignore unknown message,
                // maybe is a message of promotional sales ... or something
                return;
            }

            // The sender is stored only for the first unknown origin, and the reply is then
            // handled like one from the target number.
            SaveUnknownOriginPhoneNumber(sms.getAddress());
        }



        // Only INFO exchanges are decoded, so a reply during a wake-up exchange goes no further.
        if (messageType.toString().equals(MessageType.INFO.toString())) {
            HandleInfoMessage(sms);

        }

    }


    @Override
    public void StopBroadcast() {
        isRunning = false;
        stopCountDownTimer();
        Broadcast.StopBroadcast();
    }


    @Override
    public boolean IsRunning() {
        return isRunning;
    }



    /**
     * Method responsible to handle a info message received.
     */
    private void HandleInfoMessage(final Sms sms) {

        ITekelekMessage message;
        // For an INFO type, the codec's InfoMessage.decodeMessage returns the instance even for
        // non-Tekelek text, so the protocol check below decides whether the reply is used.
        message = Codec.Decode(MessageType.INFO, sms.getMsg());

        final InfoMessage infoMessage = ((InfoMessage) message);

        // A reply that does not start with "Ullage=" and contain "cms:" leaves the protocol type
        // null and is ignored without stopping the exchange.
        if (infoMessage == null || infoMessage.getTypeProtocol() == null ||
                !(infoMessage.getTypeProtocol().toString().equals(TypeProtocol.TEKELEK.toString()))) {
            return;
        }


        // The protocol object exists once any Tekelek reply has been seen, even if no ullage value
        // could be parsed from it.
        if (infoMessage.getTekelekProtocol() != null) {
            // success
            messageListener.getIMessage(ProxyType.TEKELEK, -1, message, true);
            StopBroadcast();
        }
    }



    /**
     * Returns the first unknown sender saved by SaveUnknownOriginPhoneNumber, or null if every
     * reply came from the target number.
     */
    @Override
    public IProtocolLogic.UnknownMessage getUnknownOriginNumber() {
        if(!isReceivedMessageKnownNumber) {
            return new IProtocolLogic.UnknownMessage(unknownNumber);
        }
        return null;
    }
}
