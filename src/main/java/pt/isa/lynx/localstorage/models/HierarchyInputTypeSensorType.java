/*
 * Persists a link between a hierarchy input type entry and a sensor type, so one input type entry
 * can be tied to several sensor types. The exists lookup checks whether a given pair is already
 * stored.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class HierarchyInputTypeSensorType extends DataRecord {

    private HierarchyUnitTypeDeviceTypeInputType hierarchyInputType;
    private SensorType sensorType;

    public HierarchyInputTypeSensorType(HierarchyUnitTypeDeviceTypeInputType hierarchyInputType, SensorType sensorType) {
        this.hierarchyInputType = hierarchyInputType;
        this.sensorType = sensorType;
    }

    public HierarchyInputTypeSensorType() {
    }

    public static HierarchyInputTypeSensorType exists(HierarchyUnitTypeDeviceTypeInputType hierarchyInputType, SensorType sensorType) {
        // A missing or unsaved reference returns null before any query, because an id is needed to
        // build the column filter.
        if (hierarchyInputType == null || hierarchyInputType.getId() == null) return null;
        if (sensorType == null || sensorType.getId() == null) return null;

        // Both ids are bound as strings against the two reference columns, and the matches are
        // handed to ListHelper.firstOfList.
        List<HierarchyInputTypeSensorType> hierarchyInputTypeSensorTypeList = find(HierarchyInputTypeSensorType.class, "hierarchy_input_type = ? AND sensor_type = ?",
                String.valueOf(hierarchyInputType.getId()), String.valueOf(sensorType.getId()));
        return ListHelper.firstOfList(hierarchyInputTypeSensorTypeList);
    }

    public HierarchyUnitTypeDeviceTypeInputType getHierarchyInputType() {
        return hierarchyInputType;
    }

    public void setHierarchyInputType(HierarchyUnitTypeDeviceTypeInputType hierarchyInputType) {
        this.hierarchyInputType = hierarchyInputType;
    }

    public SensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(SensorType sensorType) {
        this.sensorType = sensorType;
    }
}
