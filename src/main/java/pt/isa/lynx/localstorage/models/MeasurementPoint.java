/*
 * Models a measurement point record with an API id, description, type and site, and reaches
 * related rows by querying them against this record's id. Attribute rows are found through their
 * measurement_point column, and both deletion and the manufacturing-number lookup go through that
 * same query. The cylinder test compares the type's code with the string form of four
 * MeasurementPointTypeEnum constants.
 */
package pt.isa.lynx.localstorage.models;

import java.util.Iterator;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.MeasurementPointAttributeKeysEnum;
import pt.isa.lynx.localstorage.enums.MeasurementPointTypeEnum;

public class MeasurementPoint extends DataRecord {

    /**
     * Matched against the api_id column by findByApiId; a boxed Integer, so it can be null.
     */
    private Integer apiId;
    private String description;
    private MeasurementPointType measurementPointType;
    private Site site;

    public MeasurementPoint() {
    }

    public MeasurementPoint( Integer apiId, String description, MeasurementPointType measurementPointType, Site site) {
        this.apiId = apiId;
        this.description = description;
        this.measurementPointType = measurementPointType;
        this.site = site;
    }

    /**
     * Passes the int to the inherited find as its decimal string, e.g. 42 becomes "42", and keeps
     * the first match through ListHelper.firstOfList.
     */
    public static MeasurementPoint findByApiId(int apiId) {
        return ListHelper.firstOfList(MeasurementPoint.find(MeasurementPoint.class,"api_id = ?", Integer.toString(apiId)));
    }

    /**
     * Delete the MeasurementPoint plus MeasurementPointAttributes
     */
    public void deleteMeasurementPoint() {

        // The attributes are read before the point is deleted, because the query filters on this
        // record's id.
        List<MeasurementPointAttribute> measurementPointAttributes = getMeasurementPointAttributes();

        if(measurementPointAttributes != null && !measurementPointAttributes.isEmpty()) {

            // Each attribute row is deleted one by one; a null or empty list skips straight to
            // deleting the point.
            for (MeasurementPointAttribute measurementPointAttribute : measurementPointAttributes) {
                measurementPointAttribute.delete();
            }

        }

        // The point goes last, after every attribute that pointed at it.
        this.delete();
    }

    /**
     * True only when the type and its code are non-null and the code equals the toString of
     * CYLINDER, HORIZONTAL_CYLINDER_TANK, VERTICAL_CYLINDER_TANK or UNDERGROUND_CYLINDER_TANK; any
     * other code, or a missing type, gives false.
     */
    public boolean isACylinder(){

        MeasurementPointType measurementPointType = getMeasurementPointType();

        return  measurementPointType != null
                && measurementPointType.getCode() != null
                && (
                     measurementPointType.getCode().equals(MeasurementPointTypeEnum.CYLINDER.toString())

                     || measurementPointType.getCode().equals(MeasurementPointTypeEnum.HORIZONTAL_CYLINDER_TANK.toString())

                     || measurementPointType.getCode().equals(MeasurementPointTypeEnum.VERTICAL_CYLINDER_TANK.toString())

                     || measurementPointType.getCode().equals(MeasurementPointTypeEnum.UNDERGROUND_CYLINDER_TANK.toString())
                    );
    }

    /**
     * Returns tags whose measurement_point column equals this record's id in string form, e.g. id
     * 7 is queried as "7".
     */
    public List<Tag> getTags() {
        return Tag.find(Tag.class, "measurement_point = ?", getId().toString());
    }

    public List<MeasurementPointAttribute> getMeasurementPointAttributes() {
        return MeasurementPointAttribute.find(MeasurementPointAttribute.class, "measurement_point = ?", getId().toString());
    }

    /**
     * Scans this point's attributes in query order and returns the value of the first one whose
     * key code equals the string form of NR_MANUFACTURING, skipping attributes with no key.
     * Returns null when there are no attributes or none match; if several match, only the first
     * counts.
     */
    public String getNrManufacturing() {
        List<MeasurementPointAttribute> measurementPointAttributes = getMeasurementPointAttributes();

        if(measurementPointAttributes != null && !measurementPointAttributes.isEmpty()) {

            Iterator<MeasurementPointAttribute> iterator = measurementPointAttributes.iterator();

            while (iterator.hasNext()) {
                MeasurementPointAttribute measurementPointAttribute = iterator.next();

                if(measurementPointAttribute.getMeasurementPointAttributeKey() != null && measurementPointAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.NR_MANUFACTURING.toString())) {
                    return measurementPointAttribute.getValue();
                }
            }

        }

        return null;
    }

    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MeasurementPointType getMeasurementPointType() {
        return measurementPointType;
    }

    public void setMeasurementPointType(MeasurementPointType measurementPointType) {
        this.measurementPointType = measurementPointType;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
