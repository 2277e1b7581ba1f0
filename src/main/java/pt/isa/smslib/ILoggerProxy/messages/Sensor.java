/*
 * One sensor of a Repsol reply; LoggerProtocolRepsol finds it by number and overwrites its value
 * when a later reply repeats that number.
 */
package pt.isa.smslib.ILoggerProxy.messages;

/**
 * A sensor of a Repsol reply.
 */
public class Sensor {

    private final String number;
    private String value;

    public Sensor(String number, String value) {
        this.number = number;
        this.value = value;
    }

    /**
     * A null or empty value counts as incomplete.
     */
    public boolean isComplete() {
        return value != null && !value.isEmpty();
    }

    public String getNumber() {
        return number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
