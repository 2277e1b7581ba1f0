/*
 * Models a measurement point type with an API id, code and description, found by api_id or by
 * code. Its category and attribute keys live in separate link tables: the category is read through
 * the first MeasurementPointCategoryMeasurementPointType row naming this type, and attribute keys
 * are attached by saving MeasurementPointAttributeKeyMeasurementPointType rows.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class MeasurementPointType extends DataRecord {

    private int apiId;
    /**
     * Compared by MeasurementPoint.isACylinder with MeasurementPointTypeEnum names, and the column
     * that findByCode matches.
     */
    private String code;
    private String description;

    public MeasurementPointType() {
    }

    public MeasurementPointType(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    public static MeasurementPointType findByApiId(int apiId) {
        return ListHelper.firstOfList(MeasurementPointType.find(MeasurementPointType.class, "api_id = ?", Integer.toString(apiId)));
    }

    public static MeasurementPointType findByCode(String code) {
        return ListHelper.firstOfList(MeasurementPointType.find(MeasurementPointType.class, "code = ?", code));
    }

    /**
     * Null when no link names this type; when several do, the first one found decides the
     * category.
     */
    public MeasurementPointCategory getMeasurementPointCategory() {
        MeasurementPointCategoryMeasurementPointType measurementPointCategoryMeasurementPointType = MeasurementPointCategoryMeasurementPointType.getMeasurementPointCategoryMeasurementPointTypeByType(this);
        return measurementPointCategoryMeasurementPointType == null? null : measurementPointCategoryMeasurementPointType.getCategory();
    }


    /**
     * The char permission is stored as a one-character string, and the row is saved immediately
     * without checking for an existing link;
     * MeasurementPointAttributeKeyMeasurementPointType.exists can be used beforehand to find one.
     */
    public void addMeasurementPointAttributeKey(MeasurementPointAttributeKey measurementPointAttributeKey, char permission) {
        MeasurementPointAttributeKeyMeasurementPointType measurementPointAttributeKeyMeasurementPointType = new MeasurementPointAttributeKeyMeasurementPointType(measurementPointAttributeKey, this, String.valueOf(permission));
        measurementPointAttributeKeyMeasurementPointType.save();
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
