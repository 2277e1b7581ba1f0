/*
 * Pairs a unit type with a device type under an int id. It also carries two lists tied to that
 * pairing: its input-type entries and its configuration-template device types.
 * HierarchyUnitTypeDeviceTypeInputType holds a reference back to this class, so instances can
 * refer to each other in a cycle. All access goes through plain getters and setters.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class HierarchyUnitTypeDeviceType {

    private int id;
    private UnitType unitType;
    private DeviceType deviceType;
    /**
     * The name is singular, but the field holds a list. Each element can point back to this object
     * through its own hierarchyUnitTypeDeviceType field.
     */
    private List<HierarchyUnitTypeDeviceTypeInputType> hierarchyUnitTypeDeviceTypeInputType;
    private List<ConfigurationTemplateDeviceType> configurationTemplateDeviceTypes;

    /**
     * Keeps the list references passed in, not copies. Later changes a caller makes to those lists
     * show through the getters, and a null list stays null.
     */
    public HierarchyUnitTypeDeviceType(int id, UnitType unitType, DeviceType deviceType, List<HierarchyUnitTypeDeviceTypeInputType> hierarchyUnitTypeDeviceTypeInputType, List<ConfigurationTemplateDeviceType> configurationTemplateDeviceTypes) {
        this.id = id;
        this.unitType = unitType;
        this.deviceType = deviceType;
        this.hierarchyUnitTypeDeviceTypeInputType = hierarchyUnitTypeDeviceTypeInputType;
        this.configurationTemplateDeviceTypes = configurationTemplateDeviceTypes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's state.
     */
    public List<HierarchyUnitTypeDeviceTypeInputType> getHierarchyUnitTypeDeviceTypeInputType() {
        return hierarchyUnitTypeDeviceTypeInputType;
    }

    public void setHierarchyUnitTypeDeviceTypeInputType(List<HierarchyUnitTypeDeviceTypeInputType> hierarchyUnitTypeDeviceTypeInputType) {
        this.hierarchyUnitTypeDeviceTypeInputType = hierarchyUnitTypeDeviceTypeInputType;
    }

    public List<ConfigurationTemplateDeviceType> getConfigurationTemplateDeviceTypes() {
        return configurationTemplateDeviceTypes;
    }

    public void setConfigurationTemplateDeviceTypes(List<ConfigurationTemplateDeviceType> configurationTemplateDeviceTypes) {
        this.configurationTemplateDeviceTypes = configurationTemplateDeviceTypes;
    }
}
