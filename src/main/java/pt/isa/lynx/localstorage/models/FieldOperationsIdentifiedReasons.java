/*
 * Records that a reason was identified during a given field operation, optionally tied to the
 * measurement point, device or unit involved. FieldOperation reads these rows by their
 * field_operation column and can keep only those whose reason is linked to a given status.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class FieldOperationsIdentifiedReasons extends DataRecord
{
    // Field Operation performed
    private FieldOperation fieldOperation;
    // Reason identified
    private FieldOperationReason fieldOperationReason;
    // Measurement Point
    private MeasurementPoint measurementPoint;
    // Device
    private Device device;
    // Unit
    private Unit unit;

    public FieldOperationsIdentifiedReasons()
    {
    }

    public FieldOperationsIdentifiedReasons(FieldOperation fieldOperation, FieldOperationReason fieldOperationReason,
                                            MeasurementPoint measurementPoint, Device device, Unit unit)
    {
        this.fieldOperation = fieldOperation;
        this.fieldOperationReason = fieldOperationReason;
        this.measurementPoint = measurementPoint;
        this.device = device;
        this.unit = unit;
    }

    // Check if already exists this relationship
    public static FieldOperationsIdentifiedReasons exists(FieldOperation fieldOperation, FieldOperationReason fieldOperationReason)
    {
        // The match uses only the field operation and reason ids; measurement point, device and
        // unit are ignored, so when several rows share the pair the first one found is returned.
        // Both arguments must be non-null, since getId is called on each.
        return ListHelper.firstOfList(FieldOperationsIdentifiedReasons.find(FieldOperationsIdentifiedReasons.class,
                "field_operation = ? AND field_operation_reason = ?", String.valueOf(fieldOperation.getId()), String.valueOf(fieldOperationReason.getId())));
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
