/*
 * Measurement unit with id, code, description, a short display name and the category it belongs
 * to, all set once by the constructor.
 */
package pt.isa.lynx.network.models;

public class MeasurementUnit {

    private int id;
    private String code;
    private String description;
    /**
     * Short form of the unit name, stored apart from the longer description.
     */
    private String smallName;
    private MeasurementUnitCategory measurementUnitCategory;

    public MeasurementUnit(int id, String code, String description, String smallName, MeasurementUnitCategory measurementUnitCategory) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.smallName = smallName;
        this.measurementUnitCategory = measurementUnitCategory;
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

    public String getSmallName() {
        return smallName;
    }

    public MeasurementUnitCategory getMeasurementUnitCategory() {
        return measurementUnitCategory;
    }
}
