/*
 * Local-storage record for a unit type, with static lookups and queries over its linked
 * configuration templates. Lookups by code or material id run a parameterized find and keep only
 * the first match through ListHelper.firstOfList. Device-type lookups go through
 * HierarchyUnitTypeDeviceType. The instance methods query ConfigurationTemplateUnitType rows whose
 * unit_type column holds this record's local id, so they need a record that already has an id.
 * supportsSmsCommunicationType answers with three states rather than a plain boolean.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.ConfigurationTemplatesUnitTypesEnum;
import pt.isa.lynx.localstorage.enums.MessageMediumEnum;

public class UnitType extends DataRecord {
    /**
     * Id on the API side, separate from the local id from getId() that the template queries use.
     */
    private int apiId;
    private String code;
    private String description;
    private String hardwareIdRegEx;
    private UnitProtocol protocol;
    /**
     * Stored as material_id and matched by findByMaterialId.
     */
    private Integer materialId;

    public UnitType() {
    }

    public UnitType(int apiId, String code, String description, String hardwareIdRegEx, UnitProtocol protocol) {
        super();
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.hardwareIdRegEx = hardwareIdRegEx;
        this.protocol = protocol;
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

    public String getHardwareIdRegEx() {
        return hardwareIdRegEx;
    }

    public void setHardwareIdRegEx(String hardwareIdRegEx) {
        this.hardwareIdRegEx = hardwareIdRegEx;
    }

    public UnitProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(UnitProtocol protocol) {
        this.protocol = protocol;
    }

    public Integer getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Integer materialId) {
        this.materialId = materialId;
    }

    public Material getMaterial() {
        return null;
    }

    public static UnitType findByCode(String code) {
        // A null code returns null without running a query.
        if (code == null) {
            return null;
        } else {
            // If several rows share the code, only the first one returned is kept.
            return ListHelper.firstOfList(UnitType.find(UnitType.class, "code = ?", code));
        }
    }

    public static UnitType findUnitTypeByDeviceType(DeviceType deviceType) {
        // Delegates to the hierarchy table and returns its result unchanged, null included.
        UnitType unitType = HierarchyUnitTypeDeviceType.findUnitTypeByDeviceType(deviceType);
        if (unitType != null) {
            return unitType;
        }
        return null;
    }

    public static List<UnitType> findUnitTypesByDeviceType(DeviceType deviceType) {
        return HierarchyUnitTypeDeviceType.findUnitTypesByDeviceType(deviceType);
    }

    public static Material getMaterialById(int id) {
        // Matches Material rows on api_id, passing the int as a string parameter.
        return ListHelper.firstOfList(Material.find(Material.class, "api_id = ?", String.valueOf(id)));
    }

    public static UnitType findByMaterialId(int materialId) {
        return ListHelper.firstOfList(UnitType.find(UnitType.class, "material_id = ?", Integer.toString(materialId)));
    }

    public void removeAllConfigurationTemplates() {
        List<ConfigurationTemplateUnitType> configurationTemplateUnitTypes = ConfigurationTemplateUnitType
                .find(ConfigurationTemplateUnitType.class, "unit_type = ?", this.getId().toString());

        if (configurationTemplateUnitTypes != null && !configurationTemplateUnitTypes.isEmpty()) {
            // Deletes each linked template row one at a time; a null or empty result deletes
            // nothing.
            for (ConfigurationTemplateUnitType configurationTemplateUnitType : configurationTemplateUnitTypes) {
                configurationTemplateUnitType.delete();
            }
        }
    }

    /**
     * @return true if unit supports sms, false if other medium supported, null if no medium found
     */
    public Boolean supportsSmsCommunicationType() {
        // Same unit_type query as removeAllConfigurationTemplates, keyed on the local id.
        List<ConfigurationTemplateUnitType> configurationTemplateUnitTypes = ConfigurationTemplateUnitType
                .find(ConfigurationTemplateUnitType.class, "unit_type = ?", this.getId().toString());

        // Stays null unless some row carries the communication-type code.
        Boolean result = null;

        if (configurationTemplateUnitTypes != null && !configurationTemplateUnitTypes.isEmpty()) {
            for (ConfigurationTemplateUnitType configurationTemplateUnitType : configurationTemplateUnitTypes) {
                if (configurationTemplateUnitType.getCode() != null && configurationTemplateUnitType.getCode()
                        .equals(ConfigurationTemplatesUnitTypesEnum.COMMUNICATION_TYPE.toString())) {
                    // The match is a substring test, so a value that names several media, SMS
                    // among them, still counts.
                    if (configurationTemplateUnitType.getValue() != null && configurationTemplateUnitType.getValue()
                            .contains(MessageMediumEnum.SMS.toString())) {
                        // One SMS match wins at once, even after earlier communication-type rows
                        // without SMS; for example, a row without SMS followed by a row with it
                        // returns true.
                        return true;
                    } else {
                        // Records a non-SMS communication type but keeps scanning, because a later
                        // row may still name SMS.
                        result = false;
                    }
                }
            }
        }

        return result;
    }
}
