/*
 * Stores one persisted link saying which field operation reason applies to which field operation.
 * It also carries the measurement point, device and unit the link concerns. Instances are built
 * either from all five references or empty and then filled through setters, and they are persisted
 * through the DataRecord base. The static exists lookup lets callers check for an already stored
 * pairing of operation and reason before creating another.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class FieldOperationsPossibleReasons extends DataRecord {

    private FieldOperation fieldOperation;
    private FieldOperationReason fieldOperationReason;
    private MeasurementPoint measurementPoint;
    private Device device;
    private Unit unit;

    public FieldOperationsPossibleReasons(FieldOperation fieldOperation, FieldOperationReason fieldOperationReason, MeasurementPoint measurementPoint, Device device, Unit unit) {
        this.fieldOperation = fieldOperation;
        this.fieldOperationReason = fieldOperationReason;
        this.measurementPoint = measurementPoint;
        this.device = device;
        this.unit = unit;
    }

    public FieldOperationsPossibleReasons() {
    }

    /**
     * Matches only on the operation and reason columns and ignores measurement point, device and
     * unit, so two links that differ only in those look the same to this lookup. Both arguments
     * must be non-null because getId is called on them directly. The matches are handed to
     * ListHelper.firstOfList.
     */
    public static FieldOperationsPossibleReasons exists(FieldOperation fieldOperation, FieldOperationReason fieldOperationReason) {
        List<FieldOperationsPossibleReasons> reasonsList = find(FieldOperationsPossibleReasons.class, "field_operation = ? AND field_operation_reason = ?",
                String.valueOf(fieldOperation.getId()), String.valueOf(fieldOperationReason.getId()));
        return ListHelper.firstOfList(reasonsList);
    }

    public FieldOperation getFieldOperation() {
        return fieldOperation;
    }

    public void setFieldOperation(FieldOperation fieldOperation) {
        this.fieldOperation = fieldOperation;
    }

    public FieldOperationReason getFieldOperationReason() {
        return fieldOperationReason;
    }

    public void setFieldOperationReason(FieldOperationReason fieldOperationReason) {
        this.fieldOperationReason = fieldOperationReason;
    }

    public MeasurementPoint getMeasurementPoint() {
        return measurementPoint;
    }

    public void setMeasurementPoint(MeasurementPoint measurementPoint) {
        this.measurementPoint = measurementPoint;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
