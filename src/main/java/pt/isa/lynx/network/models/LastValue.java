/*
 * Holds a reading for one channel of a unit: the numeric value, the hardware id and the unit type.
 * The unit type is kept both as an int id and as an object. It also holds the time the data
 * arrived, as a string, and two radio/network figures. UnitLastInfo collects these readings in an
 * array. Apart from the constructor, there are only getters and setters.
 */
package pt.isa.lynx.network.models;

public class LastValue {
    private int unitTypeId;
    /**
     * May be null, as may value, hardwareId and the two Float figures. unitTypeId is an int and
     * always has a value.
     */
    private Integer channel;
    private Double value;
    private String hardwareId;
    private UnitType unitType;
    /**
     * Kept as a string. No parsing or format check happens here, so whatever text arrives is
     * stored unchanged.
     */
    private String dataReceivedTimestamp;
    private Float channelQualityRadio;
    private Float networkPercentage;

    /**
     * Stores the arguments as given. unitTypeId and unitType.getId() are never checked against
     * each other.
     */
    public LastValue(int unitTypeId, Integer channel, Double value, String hardwareId, UnitType unitType, String dataReceivedTimestamp, Float channelQualityRadio,
                     Float networkPercentage) {
        this.unitTypeId = unitTypeId;
        this.channel = channel;
        this.value = value;
        this.hardwareId = hardwareId;
        this.unitType = unitType;
        this.dataReceivedTimestamp = dataReceivedTimestamp;
        this.channelQualityRadio = channelQualityRadio;
        this.networkPercentage = networkPercentage;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public int getUnitTypeId() {
        return unitTypeId;
    }

    public void setUnitTypeId(int unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getDataReceivedTimestamp() {
        return dataReceivedTimestamp;
    }

    public void setDataReceivedTimestamp(String dataReceivedTimestamp) {
        this.dataReceivedTimestamp = dataReceivedTimestamp;
    }

    public Float getChannelQualityRadio() {
        return channelQualityRadio;
    }

    public void setChannelQualityRadio(Float channelQualityRadio) {
        this.channelQualityRadio = channelQualityRadio;
    }

    public Float getNetworkPercentage() {
        return networkPercentage;
    }

    public void setNetworkPercentage(Float networkPercentage) {
        this.networkPercentage = networkPercentage;
    }
}
