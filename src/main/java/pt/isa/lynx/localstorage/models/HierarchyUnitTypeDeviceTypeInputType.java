/*
 * Persists each input type offered by one unit type and device type pair, along with an input
 * number, a default flag, and a channel name and number. Static lookups first resolve the pair
 * through HierarchyUnitTypeDeviceType.findUnitTypeDeviceType, then read the entries stored against
 * that pair's local id. Depending on the lookup, they keep every entry, only those with an input
 * type, or only those of a given input type. Each entry can be linked to sensor types through
 * HierarchyInputTypeSensorType rows, which addSensorType writes and
 * getSensorTypesFromInputTypeHierarchy reads back, filtered against a job.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.utils.Utils;

/*
    Defines the possible input types conceived to each device type supported by an unit type.
    So, for each possible combination unit_type and device_type, we have specified which are the
    available input types (tags and outputs)
 */
public class HierarchyUnitTypeDeviceTypeInputType extends DataRecord {
    private int apiId;
    private int input;
    private boolean isDefault;//if the inputtype is a default of the hierarchy or not.
    private HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType;
    private InputType inputType;
    private String channelName;
    private Integer channelNumber;

    public HierarchyUnitTypeDeviceTypeInputType() {
    }

    public HierarchyUnitTypeDeviceTypeInputType(int apiId, int input, boolean isDefault, HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType, InputType inputType, String channelName, Integer channelNumber) {
        this.apiId = apiId;
        this.input = input;
        this.isDefault = isDefault;
        this.hierarchyUnitTypeDeviceType = hierarchyUnitTypeDeviceType;
        this.inputType = inputType;
        this.channelName = channelName;
        this.channelNumber = channelNumber;
    }

    //Returns the entries of a Unit/Device pair that have an input type set.
    public static List<HierarchyUnitTypeDeviceTypeInputType> getHierarchyWithInputTypes(UnitType unitType, DeviceType deviceType) {
        // Any missing or unsaved unit type or device type returns null before the pair lookup.
        if (unitType == null || unitType.getId() == null || deviceType == null || deviceType.getId() == null) return null;
        HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType = HierarchyUnitTypeDeviceType.findUnitTypeDeviceType(unitType, deviceType);
        // If no pair is stored, or the entry list below is null or empty, the method reaches the
        // final null.
        if (hierarchyUnitTypeDeviceType != null && hierarchyUnitTypeDeviceType.getId() != null) {
            List<HierarchyUnitTypeDeviceTypeInputType> hierarchies =
                    find(HierarchyUnitTypeDeviceTypeInputType.class, "hierarchy_unit_type_device_type = ?", String.valueOf(hierarchyUnitTypeDeviceType.getId()));
            if (hierarchies != null && !hierarchies.isEmpty()) {
                //check if there is a real inputType
                List<HierarchyUnitTypeDeviceTypeInputType> toSend = new ArrayList<>();
                for (HierarchyUnitTypeDeviceTypeInputType hierarchyInputType: hierarchies) {
                    if (hierarchyInputType.getInputType() != null) {
                        toSend.add(hierarchyInputType);
                    }
                }
                return toSend;
            }
        }
        return null;
    }

    public static HierarchyUnitTypeDeviceTypeInputType getHierarchyUnitTypeDeviceTypeInputTypeByApiId(int apiId) {
        // Looks up by the apiId column, not the local id, and the matches are handed to
        // ListHelper.firstOfList.
        return ListHelper.firstOfList(find(HierarchyUnitTypeDeviceTypeInputType.class, "api_id = ?", String.valueOf(apiId)));
    }

    //Returns the inputTypes that the hierarchy supports
    public static List<HierarchyUnitTypeDeviceTypeInputType> getHierarchyUnitTypeDeviceTypeInputTypesByHierarchy(UnitType unitType, DeviceType deviceType) {
        if (unitType == null || unitType.getId() == null || deviceType == null || deviceType.getId() == null) return null;
        // Resolves the pair the same way as getHierarchyWithInputTypes, but keeps entries that
        // have no input type.
        HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType = HierarchyUnitTypeDeviceType.findUnitTypeDeviceType(unitType, deviceType);
        if (hierarchyUnitTypeDeviceType != null && hierarchyUnitTypeDeviceType.getId() != null) {
            // Delegates to the pair's instance query, which filters on the pair's local id.
            return hierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputTypes();
        }
        return null;
    }

    //Returns the inputTypes that the hierarchy supports, filtered by the given input type
    public static List<HierarchyUnitTypeDeviceTypeInputType> getHierarchyFilteredByInputType(UnitType unitType, DeviceType deviceType, InputType inputType) {
        // The input type is included in the null checks because the filtered query below needs its
        // id.
        if (unitType == null || unitType.getId() == null || deviceType == null || deviceType.getId() == null || inputType == null || inputType.getId() == null) return null;
        HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType = HierarchyUnitTypeDeviceType.findUnitTypeDeviceType(unitType, deviceType);
        if (hierarchyUnitTypeDeviceType != null && hierarchyUnitTypeDeviceType.getId() != null) {
            // The overload filters on both the pair's local id and the input type id and returns
            // the full list of matches.
            return hierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputTypes(inputType);
        }
        return null;
    }

    //Returns all sensorTypes related to a HierarchyInputType
    public List<SensorType> getSensorTypesFromInputTypeHierarchy(FieldOperation job) {
        // Holds only the sensor types that pass the job check. It is returned, possibly empty,
        // when links exist; the method returns null when this entry has no sensor type links at
        // all.
        List<SensorType> sensorTypes = new ArrayList<>();

        // Queries by this entry's local id, so the entry must already be saved or toString throws.
        List<HierarchyInputTypeSensorType> sensorTypeHierarchies =  HierarchyInputTypeSensorType.find(
                HierarchyInputTypeSensorType.class, "hierarchy_input_type = ?", this.getId().toString()
        );

        if (sensorTypeHierarchies != null && !sensorTypeHierarchies.isEmpty()) {
            for (HierarchyInputTypeSensorType hierarchy: sensorTypeHierarchies) {
                // Links with a null sensor type are skipped before Utils.isSensorTypeAvailable
                // decides whether the sensor type fits the given job.
                if (hierarchy.getSensorType() != null && Utils.isSensorTypeAvailable(hierarchy.getSensorType(), job))
                    sensorTypes.add(hierarchy.getSensorType());
            }
            return sensorTypes;
        }
        return null;
    }

    public void addSensorType(SensorType sensorType) {
        // Builds the link with this entry as its input type side and saves it at once. Later reads
        // through getSensorTypesFromInputTypeHierarchy match on this entry's id.
        new HierarchyInputTypeSensorType(this, sensorType).save();
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public int getInput() {
        return input;
    }

    public void setInput(int input) {
        this.input = input;
    }

    public HierarchyUnitTypeDeviceType getHierarchyUnitTypeDeviceType() {
        return hierarchyUnitTypeDeviceType;
    }

    public void setHierarchyUnitTypeDeviceType(HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType) {
        this.hierarchyUnitTypeDeviceType = hierarchyUnitTypeDeviceType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Integer getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(Integer channelNumber) {
        this.channelNumber = channelNumber;
    }
}
