/*
 * Holds a string value for a measurement point attribute, keyed either by a key object or by a key
 * id. Each constructor fills only one of the two and leaves the other null. Code that reads an
 * instance must know which form it was built with, or check both.
 */
package pt.isa.lynx.network.models;

public class MeasurementPointAttribute {

    private Integer id;
    private String value;
    private Integer measurementPointAttributeKeyId;
    private MeasurementPointAttributeKey measurementPointAttributeKey;

    /**
     * Leaves measurementPointAttributeKeyId null. No id is taken from the key object.
     */
    public MeasurementPointAttribute(Integer id, String value, MeasurementPointAttributeKey measurementPointAttributeKey) {
        this.id = id;
        this.value = value;
        this.measurementPointAttributeKey = measurementPointAttributeKey;
    }

    /**
     * Leaves measurementPointAttributeKey null, so getMeasurementPointAttributeKey returns null
     * until the setter is called.
     */
    public MeasurementPointAttribute(Integer id, String value, Integer measurementPointAttributeKeyId) {
        this.id = id;
        this.value = value;
        this.measurementPointAttributeKeyId = measurementPointAttributeKeyId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getMeasurementPointAttributeKeyId() {
        return measurementPointAttributeKeyId;
    }

    public void setMeasurementPointAttributeKeyId(Integer measurementPointAttributeKeyId) {
        this.measurementPointAttributeKeyId = measurementPointAttributeKeyId;
    }

    public MeasurementPointAttributeKey getMeasurementPointAttributeKey() {
        return measurementPointAttributeKey;
    }

    public void setMeasurementPointAttributeKey(MeasurementPointAttributeKey measurementPointAttributeKey) {
        this.measurementPointAttributeKey = measurementPointAttributeKey;
    }
}
