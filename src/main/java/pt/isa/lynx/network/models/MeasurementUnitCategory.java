/*
 * Category of measurement units; nothing in the class assigns its fields, which start at 0 and
 * null.
 */
package pt.isa.lynx.network.models;

public class MeasurementUnitCategory {

    private int id;
    private String code;
    private String description;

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
