/*
 * Holds one candidate reason for a field operation: a reason, and links to a measurement point, a
 * device and a unit. Each link is kept twice, once as a numeric id and once as a full object. The
 * id and the object are set independently, so nothing here keeps them in step. Apart from the
 * constructor, the class has only getters and setters, each reading or replacing one field.
 */
package pt.isa.lynx.network.models;

public class FieldOperationPossibleReason {

    /**
     * This id is a primitive int, so it always has a value and defaults to 0, never null. The
     * other three ids are Integer and can be null.
     */
    private int fieldOperationReasonId;
    private FieldOperationReason fieldOperationReason;
    /**
     * This id can be null. A null id alongside a non-null measurementPoint object is possible,
     * since the constructor stores whatever it receives.
     */
    private Integer measurementPointId;
    private MeasurementPoint measurementPoint;
    private Integer deviceId;
    private Device device;
    private Integer unitId;
    private Unit unit;

    /**
     * Stores every argument as given, with no null checks or validation. An id that disagrees with
     * its paired object is kept as is.
     */
    public FieldOperationPossibleReason(int fieldOperationReasonId, FieldOperationReason fieldOperationReason,
                                        Integer measurementPointId, MeasurementPoint measurementPoint, Integer deviceId, Device device,
                                        Integer unitId, Unit unit) {
        this.fieldOperationReasonId = fieldOperationReasonId;
        this.fieldOperationReason = fieldOperationReason;
        this.measurementPointId = measurementPointId;
        this.measurementPoint = measurementPoint;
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

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
