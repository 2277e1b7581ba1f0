/*
 * Runs an SMS request/reply exchange with a logger unit. A send method encodes a status or setup
 * request through the codec, registers this object with the broadcast, starts the countdown timer
 * and sends the text. onSmsReceived then routes each reply by the current messageType to a status
 * or setup handler, and each handler reports a partial (false) or complete (true) result to the
 * message listener. Setup tracking keeps its progress in shared fields that SendSetupMessage
 * resets and StopBroadcast clears. A send must come first, because it sets messageType and
 * phoneNumber, which reply handling reads.
 */
package pt.isa.smslib.ILoggerProxy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerProxy;
import pt.isa.smslib.ILoggerProxy.messages.Channel;
import pt.isa.smslib.ILoggerProxy.messages.Sensor;
import pt.isa.smslib.ILoggerProxy.messages.SetUpMessage;
import pt.isa.smslib.ILoggerProxy.messages.StatusMessage;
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

public class LoggerProxy<T extends IBroadcast> extends AProxy<ILoggerMessage, T> implements ISmsListener, ILoggerProxy<T> {

    /**
     * Either 1 or 2, the number of SMS parts the last setup request was split into. It sets the
     * Repsol reply cap (2 or 3) and decides whether the ISA second stage checks for a
     * status-information text.
     */
    private int expectedReceivedStatusMessages = 1;
    /**
     * Number of Repsol setup replies handled since the last reset; compared against the cap in
     * HandlerProtocolRepsol.
     */
    private int receiveMessageRepsol = 0;
    /**
     * Channels asked for in the setup request. When null or empty, ISA replies take the
     * single-message path. StopBroadcast sets it to an empty array.
     */
    private Integer[] radioChannels;
    /**
     * Used by Repsol handling only when no radio channels were requested: the sensor whose number
     * equals this value decides completion.
     */
    private int channelUnitExtension;
    /**
     * ISA setup stage: 0 while the unit and channel details are awaited, 1 once both are seen and
     * the second message is awaited.
     */
    private int statusMessageReceivedNumber = 0;
    /**
     * Sticky across replies: once set it stays true until SendSetupMessage or StopBroadcast resets
     * it.
     */
    private boolean receivedUnitInformation = false;
    private boolean receivedChannelsInformation = false;
    /**
     * Value returned by GetControlCode.
     */
    private final String controlCode="ABCD";
    
    public LoggerProxy(ICodec<ILoggerMessage> codec, T broadcast, long timer, IMessageListener msgListener, Context context) {
        // AProxy takes the listener before the timer, which is the reverse of this constructor's
        // parameter order.
        super(codec, broadcast, msgListener, timer,context);
    }

    @Override
    public void SendStatusMessage(String dest, TypeProtocol typeProtocol) {
        // The broadcast is initialised with this object as its listener before sending, so that
        // send results and replies come back to the callbacks below.
        this.messageType=MessageType.STATUS;
        this.Broadcast.Initialize(context,this);
        phoneNumber=dest;
        ILoggerMessage msg = Codec.Encode(MessageType.STATUS);
        String sms = msg.encodeMessage(null, typeProtocol, false);
        this.startCountDownTimer();
        this.Broadcast.Send(dest, sms,true);
        this.isRunning=true;
    }

    @Override
    public void SendStatusMessage(String dest) {
        // Same flow as the overload above, but encodeMessage gets a null protocol.
        this.messageType=MessageType.STATUS;
        this.Broadcast.Initialize(context,this);
        phoneNumber=dest;
        ILoggerMessage msg = Codec.Encode(MessageType.STATUS);
        String sms = msg.encodeMessage(null, null, false);
        this.startCountDownTimer();
        this.Broadcast.Send(dest, sms,true);
        this.isRunning=true;
    }

    @Override
    public void SendSetupMessage(String dest, String prefixNumberLogger, String parameter1, String parameter2, int channelUnitExtension, Integer[] radioChannels, boolean isHibernateMode, int maxNumberCaracByMessage) {
        //limpamos os estados
        this.receiveMessageRepsol = 0;
        // Clears progress from any earlier exchange, so that counters and flags start from zero
        // for this request.
        this.statusMessageReceivedNumber = 0;
        this.receivedUnitInformation = false;
        this.receivedChannelsInformation = false;

        this.messageType = MessageType.SETUP;
        this.channelUnitExtension = channelUnitExtension;
        this.radioChannels = radioChannels;
        this.Broadcast.Initialize(context, this);
        phoneNumber = dest;
        ILoggerMessage msg = Codec.Encode(MessageType.SETUP);
        // The full request joins prefix, parameter1, a space and parameter2 into one payload. For
        // example, with a limit of 160 and an encoded length of 170, the request is sent in two
        // parts instead.
        String sms = msg.encodeMessage(prefixNumberLogger + parameter1 + " " + parameter2, null, isHibernateMode);

        // The timer and isRunning are set before any send, so the delayed second part below sees
        // isRunning true unless the exchange was stopped in the meantime.
        this.startCountDownTimer();
        this.isRunning = true;

        if (sms.length() > maxNumberCaracByMessage) {

            // Split form: the first part carries parameter1 alone and the second carries the
            // prefix plus parameter2. Both parts pass null rather than false for the third
            // argument.
            String firstPart = msg.encodeMessage(parameter1, null, null);
            final String secondPart = msg.encodeMessage(prefixNumberLogger + parameter2, null, null);

            this.expectedReceivedStatusMessages = 2;

            this.Broadcast.Send(dest, firstPart, true);

            // Copied into a final local so the anonymous Runnable can use the broadcast that was
            // current when the first part was sent.
            final IBroadcast broadcast = this.Broadcast;

            // The second part is posted 2000 ms later on the calling thread's Looper, so this
            // method must run on a thread that has one. The part is not sent if StopBroadcast
            // ran in between.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isRunning is read when the Runnable runs, not when it is posted.
                    if (broadcast != null && LoggerProxy.this.isRunning) {
                        broadcast.Send(dest, secondPart, true);
                    }
                }
            }, 2000);
        } else {
            // A request whose length equals the limit is still sent as one message.
            this.expectedReceivedStatusMessages = 1;
            this.Broadcast.Send(dest, sms, true);
        }
    }

    @Override
    public void onSmsResultSendBroadcastReceiver(int resultCode) {
        // A failed send ends the exchange before the listener is told, so the listener already
        // sees IsRunning() as false.
        if (resultCode != Activity.RESULT_OK) {
            StopBroadcast();
        }
        this.messageListener.onSmsResultSendBroadcastReceiver(resultCode);
    }

    @Override
    public void onSmsResultDeliveryBroadcastReceiver(int resultCode) {
        // A failed delivery stops the exchange in the same way as a failed send.
        if (resultCode != Activity.RESULT_OK) {
            StopBroadcast();
        }
        this.messageListener.onSmsResultDeliveryBroadcastReceiver(resultCode);
    }

    @Override
    public void onSmsSent(int resultCode) {
        // Reported through the listener's send-result callback, the same one used by
        // onSmsResultSendBroadcastReceiver.
        if (resultCode != Activity.RESULT_OK) {
            StopBroadcast();
        }
        this.messageListener.onSmsResultSendBroadcastReceiver(resultCode);
    }

    @Override
    public void onSmsReceived(Sms msg) {
        // A missing message or missing text ends the exchange and reports status code 0 with no
        // payload.
        if (msg == null||msg.getMsg()==null) {
            StopBroadcast();
            this.messageListener.getIMessage(ProxyType.ILOGGER, 0, null,false);
            return;
        }

        // Returns -1 when the text is not a status-code reply, so the handlers below always
        // receive -1 as statuscode.
        int statuscode = VerifySmsStatusCode(msg.getMsg());

        // Status-code replies are checked before the sender, so they stop the exchange even when
        // they come from a number that has not been validated.
        if (statuscode != -1) {
            this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, null,false);
            StopBroadcast();
            return;
        }

        // A reply from an unrecognised number is dropped unless its text is a known message; in
        // that case the number is saved and handling continues.
        if (!this.isValidOriginPhoneNumber(this.context, msg.getAddress())) {
            if (!this.isKnownMessage(msg.getMsg())) {
                return;
            }
            this.SaveUnknownOriginPhoneNumber(msg.getAddress());
        }

        // Dispatch compares enum names; a reply that arrives while messageType is neither STATUS
        // nor SETUP is ignored.
        if (this.messageType.toString().equals(MessageType.STATUS.toString())) {
            HandleStatusMessage(msg, statuscode);
        } else if (this.messageType.toString().equals(MessageType.SETUP.toString())) {
            HandleSetupMessage(msg, statuscode);
        }

    }

    private void HandleStatusMessage(Sms sms, int statuscode) {
        // A STATUS reply is complete once the decoded protocol block has both battery and network
        // signal. A partial reply is reported with false and the exchange keeps waiting. A null
        // decode, a missing protocol or a missing protocol block reports nothing.
        StatusMessage statusMessage = (StatusMessage) Codec.Decode(MessageType.STATUS, sms.getMsg());

        if (statusMessage != null && statusMessage.getTypeProtocol() != null) {
            if (statusMessage.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString()) && statusMessage.getLoggerProtocolIsa() != null) {
                if (statusMessage.getLoggerProtocolIsa().getBattery() == null || statusMessage.getLoggerProtocolIsa().getNetworkSignal() == null) {
                    this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, statusMessage,false);
                } else {
                    //Mensagem completa 
                    this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, statusMessage,true);
                    StopBroadcast();
                }
            } else if (statusMessage.getTypeProtocol().toString().equals(TypeProtocol.Repsol.toString()) && statusMessage.getLoggerProtocolRepsol() != null) {
                if (statusMessage.getLoggerProtocolRepsol().getBattery() == null || statusMessage.getLoggerProtocolRepsol().getNetworkSignal() == null) {
                    this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, statusMessage,false);
                } else {
                    //Mensagem completa
                    this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, statusMessage,true);
                    StopBroadcast();
                }
            }
        }
    }

    private void HandleSetupMessage(Sms sms, int statuscode) {
        // Decoded once and passed on as the interface type. The ISA path also gets the raw text,
        // which the second stage needs for detecting a status-information message.
        ILoggerMessage setUpMessage = Codec.Decode(MessageType.SETUP, sms.getMsg());
        SetUpMessage setup = (SetUpMessage) setUpMessage;

        if (setup != null && setup.getTypeProtocol() != null) {
            if (setup.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString()) && setup.getLoggerProtocolIsa() != null) {
                this.HandlerProtocolISA(setUpMessage, statuscode,sms.getMsg());
            } else if (setup.getTypeProtocol().toString().equals(TypeProtocol.Repsol.toString()) && setup.getLoggerProtocolRepsol() != null) {
                this.HandlerProtocolRepsol(setUpMessage, statuscode);
            }
        }
    }

    private void HandlerProtocolISA(ILoggerMessage setUpMessage, int statuscode,String smsString) {

        SetUpMessage setup = (SetUpMessage) setUpMessage;

        // This branch covers the case where no radio channels are known, including after
        // StopBroadcast has set an empty array. The condition at the next check then holds through
        // its radioChannels part, so completion depends on battery and network signal being
        // present.
        if (this.radioChannels == null || this.radioChannels.length <= 0) {
            boolean allChannelsComplete = true;

            if (setup.getLoggerProtocolIsa().getChannelList() != null) {

                for (Channel channel : setup.getLoggerProtocolIsa().getChannelList()) {
                    if (!channel.isComplete()) {
                        allChannelsComplete = false;
                        break;
                    }
                }
            }

            if (allChannelsComplete || this.radioChannels == null || this.radioChannels.length == 0) {
                if (setup.getLoggerProtocolIsa().getBattery() != null&&setup.getLoggerProtocolIsa().getNetworkSignal() != null) {
                    this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, setUpMessage,true);
                    StopBroadcast();
                    return;
                }
            }

            this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, setUpMessage,false);
            return;
        }

        //Verificação da primeira mensagem
        if (this.statusMessageReceivedNumber == 0) {
            HandleFirstStatusMessage(setUpMessage, statuscode);
        } //verificação da segunda mensagem  
        else if (this.statusMessageReceivedNumber == 1) {
            HandleSecondStatusMessage(setUpMessage, statuscode,smsString);
        }
    }

    /**
     * Always reports the reply as partial (false). Each flag can turn true on any reply and then
     * stays true. For example, with radioChannels {3,5}, a reply listing channels 3 and 5 sets the
     * channel flag, while one listing only 3 leaves it false for the next reply to try. The stage
     * moves to 1 only when both flags are true.
     */
    private void HandleFirstStatusMessage(ILoggerMessage setUpMessage, int statuscode) {
        SetUpMessage setup = (SetUpMessage) setUpMessage;

        if (!this.receivedUnitInformation) {
            if (setup.getLoggerProtocolIsa().getBattery() != null && setup.getLoggerProtocolIsa().getNetworkSignal() != null
                    && setup.getLoggerProtocolIsa().getNetworkSignal() != null) {
                receivedUnitInformation = true;
            }
        }

        if (!receivedChannelsInformation) {

            // Set to true first, then cleared on the first requested channel missing from the list
            // or when the list is null or empty.
            receivedChannelsInformation = true;

            if (setup.getLoggerProtocolIsa().getChannelList() != null && !setup.getLoggerProtocolIsa().getChannelList().isEmpty()) {

                for (int i = 0; i < this.radioChannels.length; i++) {
                    boolean isNumberFound = false;

                    for (Channel channel : setup.getLoggerProtocolIsa().getChannelList()) {
                        if (channel.getChannelNumber() != null) {

                            if (Integer.parseInt(channel.getChannelNumber()) == this.radioChannels[i].intValue()) {
                                isNumberFound = true;
                                break;
                            }
                        }
                    }

                    if (!isNumberFound) {
                        receivedChannelsInformation = false;
                        break;
                    }
                }
            } else {
                receivedChannelsInformation = false;
            }
        }

        if (receivedUnitInformation && receivedChannelsInformation) {
            this.statusMessageReceivedNumber = 1;
        }

        this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, setUpMessage,false);
    }

    private boolean willHaveSecondPartStatusMessage(SetUpMessage setUpMessage) {

        // Returns false only when the reply has channels, at least one radio channel was
        // requested, and the first requested channel has no entry whose value is non-null and does
        // not start with "INV". For example, with radioChannels {4}, a channel 4 valued "INV..."
        // gives false. Every other case returns true.
        if (setUpMessage.getLoggerProtocolIsa().getChannelList() != null && !setUpMessage.getLoggerProtocolIsa().getChannelList().isEmpty() && this.radioChannels.length > 0) {
            boolean find = false;

            for (Channel channel : setUpMessage.getLoggerProtocolIsa().getChannelList()) {
                if (channel.getChannelNumber() != null) {
                    if (Integer.parseInt(channel.getChannelNumber()) == this.radioChannels[0].intValue()) {
                        if (channel.getChannelValue() != null && !channel.getChannelValue().toUpperCase().startsWith("INV")) {
                            find = true;
                            break;
                        }
                    }
                }
            }

            if (!find) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stage 1 completes the exchange in one of two ways. The first is when every requested channel
     * is present and either has a value starting with "INV" or has non-empty radio ID and radio
     * quality. The second is when the reply is not a status-information text and the firmware
     * check passes. Otherwise the reply is reported as partial and the stage stays at 1.
     */
    private void HandleSecondStatusMessage(ILoggerMessage setUpMessage, int statuscode,String smsString) {
        boolean isStatusMessage = false;
        boolean hasAllChannels = false;
        boolean receivedStatusMessage=false;
        SetUpMessage setup = (SetUpMessage) setUpMessage;

        if (this.expectedReceivedStatusMessages == 2) {//Soubemos de antemão que resultado da codificção da mensagem resultara em duas mensagens
            // Only for two-part setups: a text recognised as status information skips the channel
            // check below.
            isStatusMessage = setup.getLoggerProtocolIsa().IsStatusMessageInformation(smsString);
        }

        if (!isStatusMessage && setup.getLoggerProtocolIsa().getChannelList() != null && !setup.getLoggerProtocolIsa().getChannelList().isEmpty()) {

            if (willHaveSecondPartStatusMessage(setup)) {

                for (int i = 0; i < this.radioChannels.length; i++) {
                    boolean isNumberFound = false;

                    for (Channel channel : setup.getLoggerProtocolIsa().getChannelList()) {
                        if (channel.getChannelNumber() != null) {
                            if (Integer.parseInt(channel.getChannelNumber()) == this.radioChannels[i].intValue()) {
                                if (channel.getChannelValue() != null && channel.getChannelValue().toUpperCase().startsWith("INV")) {
                                    isNumberFound = true;
                                    break;
                                } else if (channel.getChannnelRadioID() != null && !channel.getChannnelRadioID().isEmpty() && channel.getChannnelQualityRadio() != null && !channel.getChannnelQualityRadio().isEmpty()) {
                                    isNumberFound = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!isNumberFound) {
                        hasAllChannels = false;
                        break;
                    } else {
                        hasAllChannels = true;
                    }
                }
            } else {
                hasAllChannels = true;
            }
        }
        
        // Either path alone is enough; for example, a reply missing some channel data still
        // completes if its firmware check passes.
        if(hasAllChannels || (!isStatusMessage && IsIloggerv2Message(setup))){
            receivedStatusMessage=true;
        }

        if (receivedStatusMessage) {
             //mensagem toda recebida, paramos a procura de 3ª mensagem, se existe 
            this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, setUpMessage,true);
            StopBroadcast();
        }
        else {
            //Chamando listener: status message recebida, ainda incompleta.
            this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, setUpMessage,false);
        }
    }

    private boolean IsIloggerv2Message(SetUpMessage setup){//true quando a versão de firmware ordena antes de "2000"
        
        if(setup!=null&&setup.getLoggerProtocolIsa()!=null&&setup.getLoggerProtocolIsa().getFirmwareVersion()!=null&&!setup.getLoggerProtocolIsa().getFirmwareVersion().isEmpty()){
            
             if(setup.getLoggerProtocolIsa().getFirmwareVersion().equals("2000")){
                 return false;
             }
           
             // The two strings are compared by sort order, not as numbers. For example, "1500"
             // sorts to ["1500","2000"] and gives true; "310" sorts after "2000" and gives false;
             // "10000" sorts before "2000" and gives true.
             List<String> firmwareVersion=new ArrayList<>();
             firmwareVersion.add("2000");
             firmwareVersion.add(setup.getLoggerProtocolIsa().getFirmwareVersion());
             
             //Ordenar a lista
             Collections.sort(firmwareVersion);
             
             if (firmwareVersion.get(1).equals("2000")) {
                 return true;
             }
        }
        return false ;
}
    
    private void HandlerProtocolRepsol(ILoggerMessage setUpMessage, int statuscode) {

        boolean hasAllChannels = false;
        // Every Repsol setup reply counts toward the cap, whether or not it completes.
        this.receiveMessageRepsol++;

        SetUpMessage setup = (SetUpMessage) setUpMessage;

        // With requested channels, every one must match a sensor number whose sensor is complete.
        // The first missing channel ends the loop with false.
        if (setup.getLoggerProtocolRepsol().getSensorList() != null && this.radioChannels != null && this.radioChannels.length >= 1) {

            for (int i = 0; i < this.radioChannels.length; i++) {
                boolean isNumberFound = false;

                for (Sensor sensor : setup.getLoggerProtocolRepsol().getSensorList()) {
                    if (sensor.getNumber() != null) {
                        if (Integer.parseInt(sensor.getNumber()) == this.radioChannels[i].intValue()) {
                            if (sensor.isComplete()) {
                                isNumberFound = true;
                                break;
                            }
                        }
                    }
                }

                if (!isNumberFound) {
                    hasAllChannels = false;
                    break;
                } else {
                    hasAllChannels = true;
                }
            }
        } else if (setup.getLoggerProtocolRepsol().getSensorList() != null)//caso não exista radiocanal definido
        {
            for (Sensor sensor : setup.getLoggerProtocolRepsol().getSensorList()) {
                if (sensor.getNumber() != null) {
                    if (Integer.parseInt(sensor.getNumber()) == channelUnitExtension) {
                        if (sensor.isComplete()) {
                            hasAllChannels = true;
                        }
                        break;
                    }
                }
            }
        }

        // For example, after a split setup the cap is 3: the third reply completes the exchange
        // even with incomplete sensors, as long as battery and network signal are present.
        int maxNumberMessageExpected = this.expectedReceivedStatusMessages == 1 ? 2 : 3;

        //Se Setup compleido ou número máximo de mensagensatendido
        if ((hasAllChannels || this.receiveMessageRepsol == maxNumberMessageExpected)
                && setup.getLoggerProtocolRepsol().getBattery() != null && setup.getLoggerProtocolRepsol().getNetworkSignal() != null) {
            this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, setUpMessage,true);
            StopBroadcast();
        } else {
            this.messageListener.getIMessage(ProxyType.ILOGGER, statuscode, setUpMessage,false);
        }
    }

    @Override
    public void StopBroadcast() {
        // Resets all setup progress except expectedReceivedStatusMessages and messageType, which
        // the next send sets again.
        this.statusMessageReceivedNumber = 0;
        this.receiveMessageRepsol = 0;
        this.receivedUnitInformation = false;
        this.receivedChannelsInformation = false;
        this.radioChannels = new Integer[0];//Com o array de comprimento 0, todos os checks com esta variavel, assemem a true.
        // Cleared before the broadcast is stopped, so a pending delayed second part finds
        // isRunning false and is not sent.
        this.isRunning = false;
        this.stopCountDownTimer();
        this.Broadcast.StopBroadcast();
    }

    private int VerifySmsStatusCode(String sms) {
        
        // The Repsol form is tried before the ISA form, and each helper is called twice when it
        // matches. A helper that returns 0 on a parse failure counts as a status code in
        // onSmsReceived, which then reports it and stops.
        if (this.getStatusCodeProtocolRepsol(sms) != -1) {
            return this.getStatusCodeProtocolRepsol(sms);
        } else if (this.getStatusCodeProtocolISA(sms) != -1) {
            return this.getStatusCodeProtocolISA(sms);
        }

        return -1;
    }

    private int getStatusCodeProtocolISA(String code) {

        // Expects the four-character prefix, one further character, and then the digits from index
        // 5. For example, prefix plus one separator plus "7" gives 7, while "12" in the same place
        // gives -1.
        if ((code.length() < 5) || !code.startsWith("????")) {
            return -1;
        }

        int statusFinalNumber;
        try {

            // Newlines are removed after the length check. If that leaves the text shorter than
            // the offset, substring throws, the exception is caught, and the method returns 0.
            code = code.replace("\n", "");
            
            statusFinalNumber = Integer.parseInt(String.valueOf(code.substring(5, code.length())));

        } catch (Exception x) {

            x.printStackTrace();
            return 0;
        }

        if (statusFinalNumber >= 1 && statusFinalNumber <= 8) {
            return statusFinalNumber;
        }
        //Invalid status code
        return -1;
    }

    private int getStatusCodeProtocolRepsol(String code) {

        // Same scheme as the ISA helper, except that the prefix match ignores case and the digits
        // start at index 6.
        if ((code.length() < 6) || !code.toUpperCase().startsWith("????")) {
           return -1;
        }

        int statusFinalNumber;
        try {

            code = code.replace("\n", "");
            
            statusFinalNumber = Integer.parseInt(String.valueOf(code.substring(6, code.length())));

        } catch (Exception x) {

            x.printStackTrace();
            return 0;
        }

        if (statusFinalNumber >= 1 && statusFinalNumber <= 8) {
            return statusFinalNumber;
        }
        //Invalid status code
        return -1;
    }

    @Override
    public boolean IsRunning() {
        return this.isRunning;
    }
    
    @Override
    public IProtocolLogic.UnknownMessage getUnknownOriginNumber(){
        
        // isReceivedMessageKnownNumber and unknownNumber are inherited state. A wrapper is
        // returned only when the last message did not come from a known number; otherwise the
        // result is null.
        if(!this.isReceivedMessageKnownNumber){
            return new IProtocolLogic.UnknownMessage(unknownNumber);
        }
        
        return null;
    }
    
     @Override
    public String GetControlCode(){
        return this.controlCode;
    }
}
