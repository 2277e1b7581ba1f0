/*
 * Records one reason identified during a field operation, linking a reason id to an optional
 * measurement point, device and unit. Each link is held both as an id and as an object, and
 * nothing here keeps the two in step.
 */
package pt.isa.lynx.network.models;

public class FieldOperationIdentifiedReason {

    /**
     * This is a primitive int, so the reason id is always present, whereas the other ids are boxed
     * Integers that can be null.
     */
    private int fieldOperationReasonId;
    /**
     * Each target appears twice, as an id and as an object, so setting one does not update the
     * other.
     */
    private Integer measurementPointId;
    private Integer deviceId;
    private Device device;
    private Integer unitId;
    private Unit unit;
    private FieldOperationReason fieldOperationReason;
    private MeasurementPoint measurementPoint;

    /**
     * Sets every field, including the resolved FieldOperationReason and MeasurementPoint objects.
     */
    public FieldOperationIdentifiedReason(int fieldOperationReasonId, FieldOperationReason fieldOperationReason, Integer measurementPointId,
                                          MeasurementPoint measurementPoint, Integer deviceId, Device device, Integer unitId,
                                          Unit unit) {
        this.fieldOperationReasonId = fieldOperationReasonId;
        this.fieldOperationReason = fieldOperationReason;
        this.measurementPointId = measurementPointId;
        this.measurementPoint = measurementPoint;
        this.deviceId = deviceId;
        this.device = device;
        this.unitId = unitId;
        this.unit = unit;
    }

    /**
     * Leaves fieldOperationReason and measurementPoint null even when measurementPointId is given,
     * so callers of getMeasurementPoint() must fall back on the id.
     */
    public FieldOperationIdentifiedReason(int fieldOperationReasonId, Integer measurementPointId,
                                          Integer deviceId, Device device, Integer unitId,
                                          Unit unit) {
        this.fieldOperationReasonId = fieldOperationReasonId;
        this.measurementPointId = measurementPointId;
        this.deviceId = deviceId;
        this.device = device;
        this.unitId = unitId;
        this.unit = unit;
    }

    public int getFieldOperationReasonId() {
        return fieldOperationReasonId;
    }

    public void setFieldOperationReasonId(int fieldOperationReasonId) {
        this.fieldOperationReasonId = fieldOperationReasonId;
    }

    public FieldOperationReason getFieldOperationReason() {
        return fieldOperationReason;
    }

    public void setFieldOperationReason(FieldOperationReason fieldOperationReason) {
        this.fieldOperationReason = fieldOperationReason;
    }

    public Integer getMeasurementPointId() {
        return measurementPointId;
    }

    public void setMeasurementPointId(Integer measurementPointId) {
        this.measurementPointId = measurementPointId;
    }

    public MeasurementPoint getMeasurementPoint() {
        return measurementPoint;
    }

    public void setMeasurementPoint(MeasurementPoint measurementPoint) {
        this.measurementPoint = measurementPoint;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    /**
     * The unit can be null even when getUnitId() returns a value, because the two are assigned
     * independently.
     */
    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
