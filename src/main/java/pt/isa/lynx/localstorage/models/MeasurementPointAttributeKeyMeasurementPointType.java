/*
 * Link rows joining one attribute key to one measurement point type, each with a permission
 * string. The static lookups resolve all links for a type, or the link for a key-type pair, by
 * querying the measurement_point_type and measurement_point_attribute_key columns with the given
 * records' ids as strings. getMeasurementPointAttributeKeys builds on the per-type lookup to turn
 * links into keys, and MeasurementPointType.addMeasurementPointAttributeKey creates the rows.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class MeasurementPointAttributeKeyMeasurementPointType extends DataRecord {

    private MeasurementPointAttributeKey measurementPointAttributeKey;
    private MeasurementPointType measurementPointType;
    /**
     * Stored as a string; MeasurementPointType.addMeasurementPointAttributeKey writes a single
     * char here, so a char c is stored as the one-character string "c".
     */
    private String permission;

    public MeasurementPointAttributeKeyMeasurementPointType() {

    }

    public MeasurementPointAttributeKeyMeasurementPointType( MeasurementPointAttributeKey measurementPointAttributeKey,  MeasurementPointType measurementPointType, String permission) {
        this.measurementPointAttributeKey = measurementPointAttributeKey;
        this.measurementPointType = measurementPointType;
        this.permission = permission;
    }

    /**
     * Returns the keys of every link for the type, skipping links with a null key. The result is
     * always a new list, so a null type, a type with no id, or a type with no links gives an empty
     * list rather than null.
     */
    public static List<MeasurementPointAttributeKey> getMeasurementPointAttributeKeys(MeasurementPointType measurementPointType) {
        List<MeasurementPointAttributeKey> measurementPointAttributeKeys = new ArrayList<>();

        List<MeasurementPointAttributeKeyMeasurementPointType> measurementPointAttributeKeyMeasurementPointType = getMeasurementPointAttributeKeyMeasurementPointType(measurementPointType);

        // The helper returns null for a null type or id, and this check is what turns that case
        // into an empty result.
        if (measurementPointAttributeKeyMeasurementPointType != null) {
            for (MeasurementPointAttributeKeyMeasurementPointType measurementPointAttributeKeyMeasurementPointTypeXRef : measurementPointAttributeKeyMeasurementPointType) {
                if(measurementPointAttributeKeyMeasurementPointTypeXRef.getMeasurementPointAttributeKey() != null)
                    measurementPointAttributeKeys.add(measurementPointAttributeKeyMeasurementPointTypeXRef.getMeasurementPointAttributeKey());
            }
        }

        return measurementPointAttributeKeys;
    }

    /**
     * Null type or a type with no id yields null; otherwise every link whose
     * measurement_point_type column equals the type's id as a string, in query order.
     */
    public static List<MeasurementPointAttributeKeyMeasurementPointType> getMeasurementPointAttributeKeyMeasurementPointType(MeasurementPointType measurementPointType) {

        if (measurementPointType == null || measurementPointType.getId() == null) return null;

        List<MeasurementPointAttributeKeyMeasurementPointType> allSelectedMeasurementPointAttributeKeys = MeasurementPointAttributeKeyMeasurementPointType.find(MeasurementPointAttributeKeyMeasurementPointType.class, "measurement_point_type = ?", String.valueOf(measurementPointType.getId()));

        return allSelectedMeasurementPointAttributeKeys;
    }

    /**
     * Returns the first link matching both the key's id and the type's id, or null when either
     * record or its id is null. If several links share the pair, only the first is returned.
     */
    public static MeasurementPointAttributeKeyMeasurementPointType exists(MeasurementPointAttributeKey measurementPointAttributeKey, MeasurementPointType measurementPointType) {

        if(measurementPointAttributeKey == null || measurementPointAttributeKey.getId() == null || measurementPointType == null || measurementPointType.getId() == null) return null;

        List<MeasurementPointAttributeKeyMeasurementPointType> MeasurementPointAttributeKeyMeasurementPointTypes = MeasurementPointAttributeKeyMeasurementPointType.find(MeasurementPointAttributeKeyMeasurementPointType.class, "measurement_point_attribute_key = ? AND measurement_point_type = ?", String.valueOf(measurementPointAttributeKey.getId()), String.valueOf(measurementPointType.getId()));

        return ListHelper.firstOfList(MeasurementPointAttributeKeyMeasurementPointTypes);

    }

    public MeasurementPointAttributeKey getMeasurementPointAttributeKey() {
        return measurementPointAttributeKey;
    }

    public void setMeasurementPointAttributeKey(MeasurementPointAttributeKey measurementPointAttributeKey) {
        this.measurementPointAttributeKey = measurementPointAttributeKey;
    }

    public MeasurementPointType getMeasurementPointType() {
        return measurementPointType;
    }

    public void setMeasurementPointType(MeasurementPointType measurementPointType) {
        this.measurementPointType = measurementPointType;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
