/*
 * Holds one text value for a measurement point, tied to the attribute key that names it, and can
 * be looked up by its API id. MeasurementPoint reads these rows through the measurement_point
 * column when resolving values such as the manufacturing number and when deleting a point.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class MeasurementPointAttribute extends DataRecord {

    private Integer apiId;
    /**
     * Kept as text whatever the key; MeasurementPoint.getNrManufacturing returns it unchanged.
     */
    private String value;
    private MeasurementPointAttributeKey measurementPointAttributeKey;
    private MeasurementPoint measurementPoint;

    public MeasurementPointAttribute() {
    }

    public MeasurementPointAttribute( Integer apiId, String value,  MeasurementPointAttributeKey measurementPointAttributeKey,  MeasurementPoint measurementPoint) {
        this.apiId = apiId;
        this.value = value;
        this.measurementPointAttributeKey = measurementPointAttributeKey;
        this.measurementPoint = measurementPoint;
    }

    /**
     * A null id returns null before any query, because Integer.toString(int) would have to unbox
     * it; otherwise the first row whose api_id equals the id's decimal string is returned.
     */
    public static MeasurementPointAttribute findByApiId(Integer apiId) {

        if (apiId == null) {
            return null;
        }

        return ListHelper.firstOfList(MeasurementPointAttribute.find(MeasurementPointAttribute.class,"api_id = ?", Integer.toString(apiId)));
    }

    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MeasurementPointAttributeKey getMeasurementPointAttributeKey() {
        return measurementPointAttributeKey;
    }

    public void setMeasurementPointAttributeKey(MeasurementPointAttributeKey measurementPointAttributeKey) {
        this.measurementPointAttributeKey = measurementPointAttributeKey;
    }

    public MeasurementPoint getMeasurementPoint() {
        return measurementPoint;
    }

    public void setMeasurementPoint(MeasurementPoint measurementPoint) {
        this.measurementPoint = measurementPoint;
    }
}
