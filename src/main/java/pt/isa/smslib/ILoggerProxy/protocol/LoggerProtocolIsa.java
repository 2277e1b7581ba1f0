package pt.isa.smslib.ILoggerProxy.protocol;

import java.util.ArrayList;
import java.util.List;

import pt.isa.smslib.ILoggerProxy.messages.Channel;

/**
 * Values of ISA replies: the unit values, C&lt;n&gt;:&lt;value&gt; for a channel and
 * R&lt;n&gt;:&lt;radioId&gt;/&lt;quality&gt; for a wireless channel's radio. Channels are merged by number.
 */
public class LoggerProtocolIsa extends AProtocol {

    public static final String CHANNEL_TOKEN = "[CR]\\d+:.*";

    private List<Channel> channelList;


    @Override
    protected void decodeValue(final String key, final String value) {
        if (!key.matches("[CR]\\d+")) return;

        final Channel channel = getChannel(key.substring(1));
        if (key.charAt(0) == 'C') {
            channel.setChannelValue(value);
        } else {
            final String[] radio = value.split("/", 2);
            channel.setChannnelRadioID(radio[0]);
            channel.setChannnelQualityRadio(radio.length > 1 ? radio[1] : null);
        }
    }


    private Channel getChannel(final String number) {
        if (channelList == null) channelList = new ArrayList<>();

        for (Channel channel : channelList) {
            if (channel.getChannelNumber().equals(number)) return channel;
        }
        final Channel channel = new Channel(number);
        channelList.add(channel);
        return channel;
    }


    /**
     * True when the SMS carries unit values and no channel or radio data.
     */
    public boolean IsStatusMessageInformation(final String sms) {
        if (sms == null) return false;

        boolean hasUnitValues = false;
        for (String token : sms.trim().split("\\s+")) {
            if (token.matches(CHANNEL_TOKEN)) return false;
            if (token.matches(UNIT_TOKEN)) hasUnitValues = true;
        }
        return hasUnitValues;
    }


    /**
     * Null until a reply carries a channel.
     */
    public List<Channel> getChannelList() {
        return channelList;
    }
}
