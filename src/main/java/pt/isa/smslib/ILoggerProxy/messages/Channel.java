package pt.isa.smslib.ILoggerProxy.messages;

/**
 * A channel of an ISA reply. The value starts empty, so a channel first seen through its radio
 * data has a non-null value.
 */
public class Channel {

    private final String channelNumber;
    private String channelValue = "";
    private String channnelRadioID;
    private String channnelQualityRadio;

    public Channel(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    /**
     * True once a value was received, "INV" included. Radio data is judged by LoggerProxy.
     */
    public boolean isComplete() {
        return channelValue != null && !channelValue.isEmpty();
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getChannelValue() {
        return channelValue;
    }

    public void setChannelValue(String channelValue) {
        this.channelValue = channelValue;
    }

    public String getChannnelRadioID() {
        return channnelRadioID;
    }

    public void setChannnelRadioID(String channnelRadioID) {
        this.channnelRadioID = channnelRadioID;
    }

    public String getChannnelQualityRadio() {
        return channnelQualityRadio;
    }

    public void setChannnelQualityRadio(String channnelQualityRadio) {
        this.channnelQualityRadio = channnelQualityRadio;
    }
}
