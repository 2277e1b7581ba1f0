package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Type of a tag (what a sensor measures), identified by its code, with its measurement unit.
 */
public class TagType extends DataRecord {

    private int apiId;
    private String code;
    private String description;
    private MeasurementUnit measurementUnit;

    public TagType() {}

    public TagType(int apiId, String code, String description, MeasurementUnit measurementUnit) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.measurementUnit = measurementUnit;
    }

    /**
     * Returns null without querying when code is null; otherwise the first record with that code.
     */
    public static TagType findByCode(String code) {
        if (code == null) {
            return null;
        }
        return ListHelper.firstOfList(find(TagType.class, "code = ?", code));
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MeasurementUnit getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(MeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }
}
