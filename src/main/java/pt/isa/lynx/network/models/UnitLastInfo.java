/*
 * Groups a unit's status figures with its latest readings. The status figures are its protocol,
 * plus battery, network signal and memory as nullable Floats. The readings are arrays of LastValue
 * and LastValueEvent entries. Only the constructor and plain getters and setters act on it.
 */
package pt.isa.lynx.network.models;

public class UnitLastInfo {
    private UnitProtocol protocol;
    private Float battery;
    private Float networkSignal;
    private Float memory;
    /**
     * The array is stored by reference from the constructor or setter. The getter returns that
     * same array, so writes to its elements change this object.
     */
    private LastValue[] lastValues;
    private LastValueEvent[] lastValueEvents;

    /**
     * Nulls are stored as given, including null arrays, so callers must check before iterating.
     */
    public UnitLastInfo(UnitProtocol protocol, Float battery, Float networkSignal, Float memory, LastValue[] lastValues, LastValueEvent[] lastValueEvents) {
        this.protocol = protocol;
        this.battery = battery;
        this.networkSignal = networkSignal;
        this.memory = memory;
        this.lastValues = lastValues;
        this.lastValueEvents = lastValueEvents;
    }

    public UnitProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(UnitProtocol protocol) {
        this.protocol = protocol;
    }

    public Float getBattery() {
        return battery;
    }

    public void setBattery(Float battery) {
        this.battery = battery;
    }

    public Float getNetworkSignal() {
        return networkSignal;
    }

    public void setNetworkSignal(Float networkSignal) {
        this.networkSignal = networkSignal;
    }

    public Float getMemory() {
        return memory;
    }

    public void setMemory(Float memory) {
        this.memory = memory;
    }

    public LastValue[] getLastValues() {
        return lastValues;
    }

    public void setLastValues(LastValue[] lastValues) {
        this.lastValues = lastValues;
    }

    public LastValueEvent[] getLastValueEvents() {
        return lastValueEvents;
    }

    public void setLastValueEvents(LastValueEvent[] lastValueEvents) {
        this.lastValueEvents = lastValueEvents;
    }
}
