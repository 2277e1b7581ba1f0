package pt.isa.smslib.ILoggerProxy.protocol;

/**
 * Unit values shared by ISA and Repsol replies. A reply is whitespace-separated KEY:VALUE tokens:
 * BAT:&lt;battery&gt; NET:&lt;signal&gt; MEM:&lt;0|1&gt; FW:&lt;version&gt; CLK:&lt;yy/MM/dd&gt; &lt;HH:mm[:ss]&gt;
 * (the time is the next token), then channel tokens for ISA or sensor tokens for Repsol. A later
 * reply only overwrites the values it carries.
 */
public abstract class AProtocol {

    public static final String UNIT_TOKEN = "(BAT|NET|MEM|FW|CLK):.*";

    private String battery;
    private String networkSignal;
    private String memoryState;
    private String firmwareVersion;
    private String clock;


    public void DecodeHandler(final String message) {
        if (message == null) return;

        final String[] tokens = message.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            final int separator = tokens[i].indexOf(':');
            if (separator < 1) continue;

            final String key = tokens[i].substring(0, separator);
            final String value = tokens[i].substring(separator + 1);
            switch (key) {
                case "BAT": battery = value; break;
                case "NET": networkSignal = value; break;
                case "MEM": memoryState = value; break;
                case "FW": firmwareVersion = value; break;
                case "CLK": clock = i + 1 < tokens.length ? value + " " + tokens[++i] : value; break;
                default: decodeValue(key, value);
            }
        }
    }


    /**
     * Decodes a token that is not a unit value.
     */
    protected abstract void decodeValue(String key, String value);


    public String getBattery() {
        return battery;
    }

    public String getNetworkSignal() {
        return networkSignal;
    }

    public String getMemoryState() {
        return memoryState;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getClock() {
        return clock;
    }
}
