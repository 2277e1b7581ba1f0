/*
 * Tag type with id, code, description and measurement unit, fixed at construction; unlike the
 * local storage TagType it has no setters and no lookup by code.
 */
package pt.isa.lynx.network.models;

public class TagType {

    private int id;
    private String code;
    private String description;
    private MeasurementUnit measurementUnit;

    public TagType(int id, String code, String description, MeasurementUnit measurementUnit) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.measurementUnit = measurementUnit;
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

    public MeasurementUnit getMeasurementUnit() {
        return measurementUnit;
    }
}
