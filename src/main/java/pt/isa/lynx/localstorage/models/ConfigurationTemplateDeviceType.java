/*
 * Stores configuration template entries and looks them up by the id they carry from the API or by
 * a pairing of a unit type and a device type. Each entry is tied to one such pairing. The list
 * lookup first resolves the pairing through HierarchyUnitTypeDeviceType.findUnitTypeDeviceType. It
 * then queries templates by the pairing's local id, so the unit type and the device type must
 * already be saved.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class ConfigurationTemplateDeviceType extends DataRecord {

    private int apiId;
    private String code;
    private String description;
    private String value;
    private Boolean isProtocolConfiguration;
    /**
     * Link to the unit type and device type pairing; the list query matches this reference's id,
     * not the two types themselves.
     */
    private HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType;


    public ConfigurationTemplateDeviceType() {
        // Default constructor
    }

    public ConfigurationTemplateDeviceType(int apiId, String code, String description, String value, Boolean isProtocolConfiguration, HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.value = value;
        this.isProtocolConfiguration = isProtocolConfiguration;
        this.hierarchyUnitTypeDeviceType = hierarchyUnitTypeDeviceType;
    }

    public static List<ConfigurationTemplateDeviceType> getConfigurationTemplateDeviceTypes(UnitType unitType, DeviceType deviceType) {

        // Returns null rather than an empty list when either type is missing or unsaved, so
        // callers must null-check the result before iterating.
        if(unitType == null || unitType.getId() == null || deviceType == null || deviceType.getId() == null) return null;

        HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType = HierarchyUnitTypeDeviceType.findUnitTypeDeviceType(unitType, deviceType);

        // A pairing that is absent or unsaved also yields null; for a pairing with id 7, the query
        // below runs with the argument "7".
        if(hierarchyUnitTypeDeviceType == null || hierarchyUnitTypeDeviceType.getId() == null) return null;

        return find(ConfigurationTemplateDeviceType.class, "hierarchy_unit_type_device_type = ?", String.valueOf(hierarchyUnitTypeDeviceType.getId()));
    }

    public static ConfigurationTemplateDeviceType getConfigurationTemplateDeviceTypeByApiId(int apiId) {
        // The int id is passed as text because the query arguments are strings; the first match is
        // taken through ListHelper.firstOfList.
        return ListHelper.firstOfList(find(ConfigurationTemplateDeviceType.class, "api_id = ?", String.valueOf(apiId)));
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getProtocolConfiguration() {
        return isProtocolConfiguration;
    }

    public void setProtocolConfiguration(Boolean protocolConfiguration) {
        isProtocolConfiguration = protocolConfiguration;
    }

    public HierarchyUnitTypeDeviceType getHierarchyUnitTypeDeviceType() {
        return hierarchyUnitTypeDeviceType;
    }

    public void setHierarchyUnitTypeDeviceType(HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType) {
        this.hierarchyUnitTypeDeviceType = hierarchyUnitTypeDeviceType;
    }
}
