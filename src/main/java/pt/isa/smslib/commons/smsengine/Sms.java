package pt.isa.smslib.commons.smsengine;

/**
 * A received SMS: the originating address and the text.
 */
public class Sms {

    private final String address;
    private final String msg;

    public Sms(String address, String msg) {
        this.address = address;
        this.msg = msg;
    }

    public String getAddress() {
        return address;
    }

    public String getMsg() {
        return msg;
    }
}
