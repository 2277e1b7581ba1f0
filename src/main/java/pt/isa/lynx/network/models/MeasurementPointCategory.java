/*
 * Category grouping measurement point types; nothing in the class assigns the fields, so they
 * start at 0 and null.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class MeasurementPointCategory {

    private int id;
    private String code;
    private String description;
    private List<MeasurementPointType> measurementPointTypes;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public List<MeasurementPointType> getMeasurementPointTypes() {
        return measurementPointTypes;
    }
}
