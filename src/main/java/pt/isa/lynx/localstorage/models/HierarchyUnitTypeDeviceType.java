/*
 * Stores which device types each unit type supports, one record per unit type and device type
 * pair, with an apiId used for lookups by that key. Static finders query the pairs in either
 * direction: from a device type to its unit types, or from a unit type code to its device types.
 * findUnitTypeDeviceType fetches a single pair. Instance methods read the
 * HierarchyUnitTypeDeviceTypeInputType entries that reference a pair by its local id, so the pair
 * must be stored first.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class HierarchyUnitTypeDeviceType extends DataRecord {
    private int apiId;
    private UnitType unitType;
    private DeviceType deviceType;

    public HierarchyUnitTypeDeviceType() {
    }

    public HierarchyUnitTypeDeviceType(int apiId, UnitType unitType, DeviceType deviceType) {
        this.apiId = apiId;
        this.unitType = unitType;
        this.deviceType = deviceType;
    }

    public static HierarchyUnitTypeDeviceType getHierarchyUnitTypeDeviceTypeByApiId(int apiId) {
        return ListHelper.firstOfList(find(HierarchyUnitTypeDeviceType.class, "api_id = ?", String.valueOf(apiId)));
    }

    //Returns the unit type of the first hierarchy that contains the specified device
    public static UnitType findUnitTypeByDeviceType(DeviceType deviceType) {
        // A missing or unsaved device type yields null without querying.
        if (deviceType == null || deviceType.getId() == null) {
            return null;
        }
        // When several pairs hold the device type, only the one ListHelper.firstOfList picks is
        // used. Callers wanting every unit type use findUnitTypesByDeviceType.
        HierarchyUnitTypeDeviceType hierarchy = ListHelper.firstOfList(find(HierarchyUnitTypeDeviceType.class, "device_type = ?",
                String.valueOf(deviceType.getId())));
        if (hierarchy == null || hierarchy.getUnitType() == null) return null;
        return hierarchy.getUnitType();
    }

    //Return all units that support the specified device
    public static List<UnitType> findUnitTypesByDeviceType(DeviceType deviceType) {
        if (deviceType == null || deviceType.getId() == null) {
            return null;
        }
        // Stays null until a pair with a unit type is found. The method therefore returns null,
        // not an empty list, when nothing matches or when every matching pair lacks a unit type.
        List<UnitType> unitTypes = null;
        List<HierarchyUnitTypeDeviceType> hierarchies = find(HierarchyUnitTypeDeviceType.class, "device_type = ?",
                String.valueOf(deviceType.getId()));
        if (hierarchies != null && !hierarchies.isEmpty()) {
            for (HierarchyUnitTypeDeviceType hierarchy: hierarchies) {
                if (hierarchy.getUnitType() != null) {
                    if (unitTypes == null) {
                        unitTypes = new ArrayList<>();
                    }
                    unitTypes.add(hierarchy.getUnitType());
                }
            }
        }
        return unitTypes;
    }

    public static List<DeviceType> findSupportedDeviceTypesFromUnitType(String unitTypeCode) {
        // Resolves the code to a UnitType first. An unknown code or an unsaved unit type falls
        // through to the final null.
        UnitType unitType = UnitType.findByCode(unitTypeCode);
        if (unitType != null && unitType.getId() != null) {
            List<HierarchyUnitTypeDeviceType> hierarchies = find(HierarchyUnitTypeDeviceType.class, "unit_type = ?",
                    String.valueOf(unitType.getId()));
            if (hierarchies != null && !hierarchies.isEmpty()) {
                // Created lazily as in findUnitTypesByDeviceType, so if all matching pairs lack a
                // device type the result is null.
                List<DeviceType> deviceTypes = null;

                for (HierarchyUnitTypeDeviceType hierarchy: hierarchies) {
                    if (hierarchy.getDeviceType() != null) {
                        if (deviceTypes == null) {
                            deviceTypes = new ArrayList<DeviceType>();
                        }
                        deviceTypes.add(hierarchy.getDeviceType());
                    }
                }

                return deviceTypes;
            }
        }
        return null;
    }

    public static HierarchyUnitTypeDeviceType findUnitTypeDeviceType(UnitType unitType, DeviceType deviceType) {
        if (unitType == null || unitType.getId() == null) return null;
        if (deviceType == null || deviceType.getId() == null) return null;

        // Both ids are bound as strings, and the matches are handed to ListHelper.firstOfList.
        List<HierarchyUnitTypeDeviceType> list = find(HierarchyUnitTypeDeviceType.class, "unit_type = ? AND device_type = ?",
                String.valueOf(unitType.getId()), String.valueOf(deviceType.getId()));

        return ListHelper.firstOfList(list);
    }

    //Returns the input type entries linked to this hierarchy
    public List<HierarchyUnitTypeDeviceTypeInputType> getHierarchyUnitTypeDeviceTypeInputTypes() {
        // Uses this record's local id, not apiId, so the pair must already be saved; otherwise
        // getId returns null and toString throws.
        return HierarchyUnitTypeDeviceTypeInputType.find(HierarchyUnitTypeDeviceTypeInputType.class,
                "hierarchy_unit_type_device_type = ?", getId().toString());
    }

    public List<HierarchyUnitTypeDeviceTypeInputType> getHierarchyUnitTypeDeviceTypeInputTypes(InputType inputType) {
        // Unlike the unfiltered overload, a missing or unsaved input type returns null. Otherwise
        // the input type column is added to the same local-id filter.
        if (inputType == null || inputType.getId() == null) return null;
        return HierarchyUnitTypeDeviceTypeInputType.find(HierarchyUnitTypeDeviceTypeInputType.class,
                "hierarchy_unit_type_device_type = ? and input_type = ?",
                getId().toString(), String.valueOf(inputType.getId()));
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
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
}
