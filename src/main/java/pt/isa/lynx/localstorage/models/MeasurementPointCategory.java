/*
 * Models a category of measurement point types and manages its membership through
 * MeasurementPointCategoryMeasurementPointType link rows. addMeasurementPointType saves a new
 * link; getUsedTypes reads the links whose category column holds this record's id and returns
 * their types, and removeAllTypes walks that result, finding each link again with exists before
 * deleting it.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class MeasurementPointCategory extends DataRecord {

    private int apiId;
    private String code;
    private String description;

    public MeasurementPointCategory() {
    }

    public MeasurementPointCategory(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    /**
     * Returns the first category whose code column equals the argument.
     */
    public static MeasurementPointCategory findByCode(String code) {
        return ListHelper.firstOfList(MeasurementPointCategory.find(MeasurementPointCategory.class,"code = ?", code));
    }

    /**
     * Saves the link row at once; no check is made for an existing link to the same type.
     */
    public void addMeasurementPointType(MeasurementPointType measurementPointType) {
        MeasurementPointCategoryMeasurementPointType categoryType = new MeasurementPointCategoryMeasurementPointType(this, measurementPointType);
        categoryType.save();
    }

    /**
     * For each used type, deletes the first link found by exists; the category and the types
     * themselves are kept. When getUsedTypes returns null there are no links and nothing is
     * deleted.
     */
    public void removeAllTypes() {
        List<MeasurementPointType> measurementPointTypes = getUsedTypes();

        if (measurementPointTypes != null && !measurementPointTypes.isEmpty()) {
            for (MeasurementPointType measurementPointType : measurementPointTypes) {
                MeasurementPointCategoryMeasurementPointType categoryType = MeasurementPointCategoryMeasurementPointType.exists(this, measurementPointType);

                if (categoryType != null) {
                    categoryType.delete();
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when the category has no links; links that all have null
     * types give an empty list instead. Example: links to type A and to a null type give [A].
     */
    public List<MeasurementPointType> getUsedTypes() {

        List<MeasurementPointType> measurementPointTypes = new ArrayList<>();

        List<MeasurementPointCategoryMeasurementPointType> measurementPointCategoryMeasurementPointTypes = getCategoryTypes();

        if (measurementPointCategoryMeasurementPointTypes != null && !measurementPointCategoryMeasurementPointTypes.isEmpty()) {

            for (MeasurementPointCategoryMeasurementPointType measurementPointCategoryMeasurementPointType : measurementPointCategoryMeasurementPointTypes) {
                if (measurementPointCategoryMeasurementPointType.getType() != null) {
                    measurementPointTypes.add(measurementPointCategoryMeasurementPointType.getType());
                }
            }

            return measurementPointTypes;
        }

        return null;
    }

    /**
     * Matches the category column against this record's id as a string; the only query behind
     * getUsedTypes.
     */
    private List<MeasurementPointCategoryMeasurementPointType> getCategoryTypes() {
        return MeasurementPointCategoryMeasurementPointType.find(MeasurementPointCategoryMeasurementPointType.class, "category = ?", getId().toString());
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
