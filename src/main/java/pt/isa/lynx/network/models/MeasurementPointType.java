/*
 * Measurement point type with id, code, description and its list of attribute keys, all fixed by
 * the constructor.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class MeasurementPointType {

    private int id;
    private String code;
    private String description;
    private List<MeasurementPointAttributeKey> measurementPointAttributeKeys;

    /**
     * Keeps the key list reference as passed, so later changes by the caller show through this
     * object.
     */
    public MeasurementPointType(int id, String code, String description, List<MeasurementPointAttributeKey> measurementPointAttributeKeys) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.measurementPointAttributeKeys = measurementPointAttributeKeys;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
