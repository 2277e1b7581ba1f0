/*
 * Links a customer to a measurement unit, holding both the MeasurementUnit object and its id as a
 * short.
 */
package pt.isa.lynx.network.models;

public class CustomerMeasurementUnit {

    private int id;
    private MeasurementUnit measurementUnit;
    /**
     * This id is set separately from the measurementUnit object, so nothing here ensures that the
     * two refer to the same unit.
     */
    private short measurementUnitId;

    public CustomerMeasurementUnit(int id, MeasurementUnit measurementUnit, short measurementUnitId) {
        this.id = id;
        this.measurementUnit = measurementUnit;
        this.measurementUnitId = measurementUnitId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MeasurementUnit getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(MeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public short getMeasurementUnitId() {
        return measurementUnitId;
    }

    public void setMeasurementUnitId(short measurementUnitId) {
        this.measurementUnitId = measurementUnitId;
    }
}
