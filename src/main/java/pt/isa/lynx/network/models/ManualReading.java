/*
 * Holds a channel, a timestamp string and a value, all set once in the constructor. There are no
 * setters, so none of the three can change afterwards.
 */
package pt.isa.lynx.network.models;

public class ManualReading {
    private final Integer channel;
    private String timestamp;
    private Double value;

    public ManualReading(Integer channel, String timestamp, Double value){
        this.channel = channel;
        this.timestamp = timestamp;
        this.value = value;
    }

    public Integer getChannel() {
        return channel;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Double getValue() {
        return value;
    }
}
