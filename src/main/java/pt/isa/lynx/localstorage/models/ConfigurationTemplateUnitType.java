/*
 * Stores one code and value pair from a unit type's configuration template, linked to its UnitType
 * and identified by apiId. findByApiId reads a stored entry back. The setters change fields on the
 * object only; nothing in this class writes them to storage.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * One configuration template entry (code and value) of a unit type.
 */
public class ConfigurationTemplateUnitType extends DataRecord {

    private int apiId;
    private String code;
    private String description;
    private String value;
    private UnitType unitType;

    public ConfigurationTemplateUnitType() {}

    public ConfigurationTemplateUnitType(int apiId, String code, String description, String value, UnitType unitType) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.value = value;
        this.unitType = unitType;
    }

    /**
     * Returns the first record with that api id, or null.
     */
    public static ConfigurationTemplateUnitType findByApiId(int apiId) {
        // The api id goes in as a string query argument; with several matching rows the first
        // returned wins, and with none the result is null.
        return ListHelper.firstOfList(find(ConfigurationTemplateUnitType.class, "api_id = ?", Integer.toString(apiId)));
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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
