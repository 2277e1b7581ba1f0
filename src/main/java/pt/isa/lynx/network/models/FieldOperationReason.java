/*
 * Describes a reason for a field operation, with flags for whether it applies to measurement
 * points and to units, plus a list of related field-operation statuses.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class FieldOperationReason {

    private int id;
    private String code;
    private String description;
    /**
     * Read through isToUseInMeasurementPoint(), whose name matches the field.
     */
    private boolean isToUseInMeasurementPoint;
    private boolean isToUseInUnit;
    /**
     * Null after the two-argument constructor, so iterate the result of getFieldOperationStatus
     * only after a null check.
     */
    private List<FieldOperationStatus> fieldOperationStatus;

    /**
     * Short form: description stays null, both flags false and the status list null.
     */
    public FieldOperationReason(int id, String code) {
        this.id = id;
        this.code = code;
    }

    /**
     * Stores the given list reference as passed, so later changes to it by the caller show through
     * the getter.
     */
    public FieldOperationReason(int id, String code, String description, boolean isToUseInMeasurementPoint, boolean isToUseInUnit, List<FieldOperationStatus> fieldOperationStatus) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.isToUseInMeasurementPoint = isToUseInMeasurementPoint;
        this.isToUseInUnit = isToUseInUnit;
        this.fieldOperationStatus = fieldOperationStatus;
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

    public boolean isToUseInMeasurementPoint() {
        return isToUseInMeasurementPoint;
    }

    public boolean isToUseInUnit() {
        return isToUseInUnit;
    }

    public List<FieldOperationStatus> getFieldOperationStatus() {
        return fieldOperationStatus;
    }
}
