/*
 * Holds two readings, each paired with its timestamp: a value received by SMS and a value read
 * manually. It is a plain holder with no logic.
 */
package pt.isa.lynx.network.models;

public class Data {

    /**
     * The values are boxed Doubles, so either can be null, for example when only one of the two
     * kinds of reading exists.
     */
    private Double smsValue;
    /**
     * Timestamps are plain strings and are neither parsed nor checked against the value they
     * belong to.
     */
    private String smsValueTimeStamp;
    private Double manualRead;
    private String manualReadTimeStamp;

    public Data(Double smsValue, String smsValueTimeStamp, Double manualRead, String manualReadTimeStamp) {
        this.smsValue = smsValue;
        this.smsValueTimeStamp = smsValueTimeStamp;
        this.manualRead = manualRead;
        this.manualReadTimeStamp = manualReadTimeStamp;
    }

    public Double getSmsValue() {
        return smsValue;
    }

    public void setSmsValue(Double smsValue) {
        this.smsValue = smsValue;
    }

    public String getSmsValueTimeStamp() {
        return smsValueTimeStamp;
    }

    public void setSmsValueTimeStamp(String smsValueTimeStamp) {
        this.smsValueTimeStamp = smsValueTimeStamp;
    }

    public Double getManualRead() {
        return manualRead;
    }

    public void setManualRead(Double manualRead) {
        this.manualRead = manualRead;
    }

    public String getManualReadTimeStamp() {
        return manualReadTimeStamp;
    }

    public void setManualReadTimeStamp(String manualReadTimeStamp) {
        this.manualReadTimeStamp = manualReadTimeStamp;
    }
}
