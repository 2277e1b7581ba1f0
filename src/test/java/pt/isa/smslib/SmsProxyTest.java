/*
 * Robolectric tests run LoggerProxy and TekelekProxy against an SmsDevice that answers on the same
 * number. Every IMessageListener callback is recorded as a string in events, and the last decoded
 * IMessage is kept in message. Each test sends a request and lets the device answer, or keeps it
 * silent and advances the main looper. It then checks the order of the callbacks and the decoded
 * values. The checked order is a send result, then a delivery result, then one or more partial or
 * complete message events, or a timeout.
 */
package pt.isa.smslib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pt.isa.smslib.ILoggerProxy.LoggerCodec;
import pt.isa.smslib.ILoggerProxy.LoggerProxy;
import pt.isa.smslib.ILoggerProxy.messages.AMessage;
import pt.isa.smslib.ILoggerProxy.messages.Channel;
import pt.isa.smslib.ILoggerProxy.messages.Sensor;
import pt.isa.smslib.ILoggerProxy.protocol.AProtocol;
import pt.isa.smslib.TekelekProxy.TekelekCodec;
import pt.isa.smslib.TekelekProxy.TekelekProxy;
import pt.isa.smslib.TekelekProxy.messages.InfoMessage;
import pt.isa.smslib.commons.enums.ProxyType;
import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IMessage;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.smsengine.SmsBroadcast;
import smsdevice.SmsDevice;
import smsdevice.SmsDevice.Kind;

@RunWith(RobolectricTestRunner.class)
public class SmsProxyTest {

    /**
     * The device is built with this number, but setup passes the proxy the same number without the
     * leading "+".
     */
    private static final String LOGGER = "+351912345678";
    /**
     * The tests expect result code -1 for a send and a delivery that go through.
     */
    private static final String SENT = "sent -1", DELIVERED = "delivered -1";
    /**
     * "ILOGGER" is the ProxyType value as getIMessage formats it, followed by the code and whether
     * the exchange is complete.
     */
    private static final String PARTIAL = "ILOGGER -1 partial", COMPLETE = "ILOGGER -1 complete";

    /**
     * Filled by the listener in call order, so the assertions check the sequence and not just
     * membership. replyTo clears it because one test calls replyTo several times.
     */
    private final List<String> events = new ArrayList<>();
    private IMessage message;
    private final IMessageListener listener = new IMessageListener() {
        public void onSmsResultSendBroadcastReceiver(int code) { events.add("sent " + code); }
        public void onSmsResultDeliveryBroadcastReceiver(int code) { events.add("delivered " + code); }
        public void onSmsResultTimeout() { events.add("timeout"); }
        // Each call overwrites message, so the assertions read the last IMessage delivered.
        public void getIMessage(ProxyType type, int code, IMessage msg, boolean complete) {
            events.add(type + " " + code + (complete ? " complete" : " partial"));
            message = msg;
        }
    };

    private LoggerProxy<SmsBroadcast> logger() {
        return new LoggerProxy<>(new LoggerCodec(), new SmsBroadcast(), 300000, listener, RuntimeEnvironment.getApplication());
    }

    /**
     * The unit arguments are battery, signal, memory state, firmware and clock, in the order
     * unit(AProtocol) reads them back. Channel 1 gets no radio, while channel 3 gets radio id A1B2
     * with quality 55.
     */
    private SmsDevice isaLogger() {
        return new SmsDevice(LOGGER, Kind.ISA).unit("3.6V", "18", "1", "2010", "24/05/01 12:30")
                .channel(1, "45-3").channel(3, "60-1").radio(3, "A1B2", "55");
    }

    /** Extension channel 1 (wired) and wireless channel 3, to the number as SmsFragment passes it. */
    private void setup(LoggerProxy<SmsBroadcast> proxy, int maxLength) {
        // Asks for extension channel 1 and wireless channel 3. maxLength 160 lets the whole setup
        // go in one SMS, and 70 forces two (see setupLongerThanTheSmsLengthGoesInTwoParts).
        proxy.SendSetupMessage("351912345678", "C1:0AC C3:12345678BW ", "SID:00001234 SYS:+351912345678",
                "TEL:351961234567", 1, new Integer[]{3}, false, maxLength);
    }

    /**
     * Joins the five unit fields with spaces so that one assertEquals checks them all.
     */
    private static String unit(AProtocol p) {
        return String.join(" ", p.getBattery(), p.getNetworkSignal(), p.getMemoryState(), p.getFirmwareVersion(), p.getClock());
    }

    @Test
    public void isaSetupWithWiredAndWirelessChannelEndsCompleteWithTheDeviceValues() {
        LoggerProxy<SmsBroadcast> proxy = logger();
        setup(proxy, 160);
        // answer() returns the text the device received, here the setup parts after "ABCD I",
        // joined with spaces.
        assertEquals("ABCD I C1:0AC C3:12345678BW SID:00001234 SYS:+351912345678 TEL:351961234567", isaLogger().answer());

        assertEquals(asList(SENT, DELIVERED, PARTIAL, COMPLETE), events);
        AProtocol isa = ((AMessage) message).getLoggerProtocolIsa();
        assertEquals("3.6V 18 1 2010 24/05/01 12:30", unit(isa));
        List<String> channels = new ArrayList<>();
        for (Channel c : ((AMessage) message).getLoggerProtocolIsa().getChannelList()) {
            channels.add(c.getChannelNumber() + " " + c.getChannelValue() + " " + c.getChannnelRadioID() + " " + c.getChannnelQualityRadio());
        }
        // The wired channel 1 has no radio, so its radio id and quality read as null.
        assertEquals(asList("1 45-3 null null", "3 60-1 A1B2 55"), channels);
        assertFalse(proxy.IsRunning());
    }

    @Test
    public void repsolStatusRequestEndsCompleteWithItsSensors() {
        logger().SendStatusMessage(LOGGER, TypeProtocol.Repsol);
        SmsDevice device = new SmsDevice(LOGGER, Kind.REPSOL).unit("3.4V", "12", "1", "3001", "24/05/01 12:30:15")
                .channel(1, "45-3").channel(2, "80%");
        assertEquals("ABCD GS", device.answer());

        // Unlike the ISA setup, this request gets no partial event before the complete one.
        assertEquals(asList(SENT, DELIVERED, COMPLETE), events);
        assertEquals(TypeProtocol.Repsol, ((AMessage) message).getTypeProtocol());
        assertEquals("3.4V 12 1 3001 24/05/01 12:30:15", unit(((AMessage) message).getLoggerProtocolRepsol()));
        List<String> sensors = new ArrayList<>();
        for (Sensor s : ((AMessage) message).getLoggerProtocolRepsol().getSensorList()) sensors.add(s.getNumber() + " " + s.getValue());
        assertEquals(asList("1 45-3", "2 80%"), sensors);
    }

    @Test
    public void errorCodeReplyEndsTheExchangeWithItsCode() {
        LoggerProxy<SmsBroadcast> proxy = logger();
        proxy.SendStatusMessage(LOGGER);
        // With errorCode(3) the single event carries code 3 and stays partial, yet the proxy stops
        // running.
        assertEquals("ABCD S", isaLogger().errorCode(3).answer());

        assertEquals(asList(SENT, DELIVERED, "ILOGGER 3 partial"), events);
        assertFalse(proxy.IsRunning());
    }

    @Test
    public void silentDeviceEndsWithTheTimeout() {
        setup(logger(), 160);
        isaLogger().silent().answer();
        // Nothing answers, so advancing the main looper by five minutes lets the proxy's delayed
        // timeout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        assertEquals(asList(SENT, DELIVERED, "timeout"), events);
    }

    @Test
    public void tekelekReadingReturnsTheUllageGiven() {
        TekelekProxy<SmsBroadcast> proxy = new TekelekProxy<>(new TekelekCodec(), new SmsBroadcast(), 300000, listener, RuntimeEnvironment.getApplication());
        // Only one sent and delivery pair is recorded. The text the device answers is the info
        // request, "Ullage=?".
        proxy.SendWakeUpMessage(LOGGER, "1234");
        proxy.SendInfoMessage(LOGGER);
        assertEquals("Ullage=?", new SmsDevice(LOGGER, Kind.TEKELEK).ullage("120").answer());

        assertEquals(asList(SENT, DELIVERED, "TEKELEK -1 complete"), events);
        assertEquals("120", ((InfoMessage) message).getTekelekProtocol().getUllage());
    }

    @Test
    public void setupLongerThanTheSmsLengthGoesInTwoParts() {
        setup(logger(), 70);
        SmsDevice device = isaLogger();
        assertEquals("ABCD I SID:00001234 SYS:+351912345678", device.answer());
        // Two seconds on the main looper let the second part go out, so the second answer()
        // returns the second SMS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("ABCD I C1:0AC C3:12345678BW TEL:351961234567", device.answer());

        // Each part gets its own sent, delivered and partial events, and the complete event comes
        // only after the second part.
        assertEquals(asList(SENT, DELIVERED, PARTIAL, SENT, DELIVERED, PARTIAL, COMPLETE), events);
    }

    /** The code after "????" is read from index 6, then from index 5; only 1..8 are status codes. */
    @Test
    public void statusCodeReplies() {
        // In "????: 3" the character at index 6 is '3', which gives code 3.
        assertEquals("ILOGGER 3 partial", replyTo("????: 3"));
        assertEquals("ILOGGER 0 partial", replyTo("????"));
        // This reply produces no third event, so replyTo returns "none".
        assertEquals("none", replyTo("????:10"));
    }

    /**
     * A silent device takes the status request, then receive injects the given text as its reply.
     * The result is the event after SENT and DELIVERED, or "none" if there is none.
     */
    private String replyTo(String text) {
        events.clear();
        LoggerProxy<SmsBroadcast> proxy = logger();
        proxy.SendStatusMessage(LOGGER);
        SmsDevice device = isaLogger().silent();
        device.answer();
        device.receive(text);
        proxy.StopBroadcast();
        return events.size() > 2 ? events.get(2) : "none";
    }

    @Test
    public void exchangeIsCompleteOnceTheAskedValuesArrived() {
        // ISA status: battery and signal complete it, a reply without the signal does not.
        LoggerProxy<SmsBroadcast> proxy = logger();
        proxy.SendStatusMessage(LOGGER);
        SmsDevice device = isaLogger().unit("3.6V", null, "1", null, null).silent();
        device.answer();
        device.receive("BAT:3.6V C1:45-3");
        assertTrue(proxy.IsRunning());
        device.receive("NET:18");
        assertEquals(asList(SENT, DELIVERED, PARTIAL, COMPLETE), events);

        // Repsol setup asking wireless channel 3: a reply without sensor 3 is partial, the second
        // reply of a one-SMS setup completes it.
        events.clear();
        setup(logger(), 160);
        // The Repsol unit has only channel 1, so the setup's request for wireless channel 3 is not
        // met by its first reply.
        device = new SmsDevice(LOGGER, Kind.REPSOL).unit("3.6V", "18", "1", "3001", null).channel(1, "45-3");
        device.answer();
        device.receive("S1:46-3");
        assertEquals(asList(SENT, DELIVERED, PARTIAL, COMPLETE), events);
    }
}
