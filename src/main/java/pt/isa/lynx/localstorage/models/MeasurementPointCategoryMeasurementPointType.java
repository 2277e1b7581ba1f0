/*
 * Link row between one measurement point category and one measurement point type. Lookups query
 * the category and type columns with the given records' ids as strings; MeasurementPointCategory
 * uses exists when removing its types, and MeasurementPointType uses the by-type lookup to find
 * its category.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class MeasurementPointCategoryMeasurementPointType extends DataRecord {

    private MeasurementPointCategory category;
    private MeasurementPointType type;

    public MeasurementPointCategoryMeasurementPointType() {
    }

    public MeasurementPointCategoryMeasurementPointType(MeasurementPointCategory category, MeasurementPointType type) {
        this.category = category;
        this.type = type;
    }

    /**
     * Null when either record or its id is null; otherwise the first link matching both ids, e.g.
     * category 3 and type 9 query with "3" and "9".
     */
    public static MeasurementPointCategoryMeasurementPointType exists(MeasurementPointCategory category, MeasurementPointType measurementPointType) {

        if (category == null || category.getId() == null || measurementPointType == null || measurementPointType.getId() == null) {
            return null;
        }

        return ListHelper.firstOfList(MeasurementPointCategoryMeasurementPointType.find(MeasurementPointCategoryMeasurementPointType.class, "category = ? AND type = ?", String.valueOf(category.getId()), String.valueOf(measurementPointType.getId())));
    }

    /**
     * Only the first link for the type is returned, so a type linked to several categories
     * resolves to just one of them.
     */
    public static MeasurementPointCategoryMeasurementPointType getMeasurementPointCategoryMeasurementPointTypeByType(MeasurementPointType measurementPointType) {
        return ListHelper.firstOfList(MeasurementPointCategoryMeasurementPointType.find(MeasurementPointCategoryMeasurementPointType.class, "type = ?", String.valueOf(measurementPointType.getId())));
    }

    public MeasurementPointCategory getCategory() {
        return category;
    }

    public void setCategory(MeasurementPointCategory category) {
        this.category = category;
    }

    public MeasurementPointType getType() {
        return type;
    }

    public void setType(MeasurementPointType type) {
        this.type = type;
    }
}
