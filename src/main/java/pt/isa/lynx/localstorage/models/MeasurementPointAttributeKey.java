/*
 * Describes a kind of measurement point attribute: a code used for lookups, a description, a regEx
 * string and a KeyType. Keys are tied to measurement point types through
 * MeasurementPointAttributeKeyMeasurementPointType rows, and MeasurementPoint compares a key's
 * code with enum names to pick out specific attributes.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class MeasurementPointAttributeKey extends DataRecord {

    /**
     * A primitive int, so it reads 0 on a key built with the no-argument constructor until set.
     */
    private int apiId;
    /**
     * Compared with MeasurementPointAttributeKeysEnum names by
     * MeasurementPoint.getNrManufacturing, and the column that findByCode matches.
     */
    private String code;
    private String description;
    private String regEx;
    private KeyType keyType;

    public MeasurementPointAttributeKey() {

    }

    public MeasurementPointAttributeKey(int apiId, String code, String description, String regEx,  KeyType keyType) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.regEx = regEx;
        this.keyType = keyType;
    }

    /**
     * A null code returns null with no query; otherwise the first key whose code column equals the
     * argument exactly is returned.
     */
    public static MeasurementPointAttributeKey findByCode(String code) {

        if (code != null) {
            return ListHelper.firstOfList(MeasurementPointAttributeKey.find(MeasurementPointAttributeKey.class, "code = ?", code));
        }

        return null;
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

    public String getRegEx() {
        return regEx;
    }

    public void setRegEx(String regEx) {
        this.regEx = regEx;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public void setKeyType(KeyType keyType) {
        this.keyType = keyType;
    }
}
