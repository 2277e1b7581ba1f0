package pt.isa.lynx.network.models;

/**
 * An event reported with a unit's last values. Only parsed; read through its public fields.
 */
public class LastValueEvent {

    public EventType eventType;

    public static class EventType {
        public String code;
        public String description;
    }
}
