/*
 * Describes one input of a unit-type/device-type pairing. It holds an input type, an input number,
 * a default flag, a list of sensor types, and a channel name and number that may be absent. It
 * keeps a reference back to its owning HierarchyUnitTypeDeviceType, whose list holds entries of
 * this class. Fields are read and written only through getters and setters.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class HierarchyUnitTypeDeviceTypeInputType {

    private int id;
    private HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType;
    private InputType inputType;
    /**
     * Plain int, so an input number is always present, with 0 by default. By contrast,
     * channelNumber is an Integer and may be null.
     */
    private int input;
    private boolean isDefault;
    private List<SensorType> sensorTypes;
    private String channelName;
    private Integer channelNumber;

    /**
     * Assigns every argument directly. The sensorTypes list is stored by reference, so the
     * caller's later changes to it show here.
     */
    public HierarchyUnitTypeDeviceTypeInputType(int id, HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType, InputType inputType, int input, boolean isDefault, List<SensorType> sensorTypes, String channelName, Integer channelNumber) {
        this.id = id;
        this.hierarchyUnitTypeDeviceType = hierarchyUnitTypeDeviceType;
        this.inputType = inputType;
        this.input = input;
        this.isDefault = isDefault;
        this.sensorTypes = sensorTypes;
        this.channelName = channelName;
        this.channelNumber = channelNumber;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HierarchyUnitTypeDeviceType getHierarchyUnitTypeDeviceType() {
        return hierarchyUnitTypeDeviceType;
    }

    public void setHierarchyUnitTypeDeviceType(HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType) {
        this.hierarchyUnitTypeDeviceType = hierarchyUnitTypeDeviceType;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public int getInput() {
        return input;
    }

    public void setInput(int input) {
        this.input = input;
    }

    public List<SensorType> getSensorTypes() {
        return sensorTypes;
    }

    public void setSensorTypes(List<SensorType> sensorTypes) {
        this.sensorTypes = sensorTypes;
    }

    /**
     * Following the boolean bean convention, the accessors are named isDefault and setDefault.
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The parameter is named aDefault, so the field can be assigned without "this.".
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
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
