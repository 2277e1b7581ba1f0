/*
 * Tag record linking a device channel to a measurement point, sensor type, tag type and input
 * type, with last read and SMS values. GenerateName picks a default name. For cylinder measurement
 * points it is the first letter A to Z not used by sibling tags; otherwise it is the tag type's
 * code. GetChannelName, HasFixedChannel, IsChannelFixedValid and HasSomeFixedChannel each fetch
 * the hierarchy entries for the device's unit type and device type. The first three match them on
 * input index, input type code and channel number. IsMeter classifies the tag by its tag type
 * code.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.MeasurementPointTypeEnum;

public class Tag extends DataRecord {
    /**
     * Looked up by findByApiId through the api_id column.
     */
    private Integer apiId;
    private Integer channel;
    private Integer hardwareSubIndex;
    private String name;
    private SensorType sensorType;
    private TagType tagType;
    private InputType inputType;
    private Device device;
    private MeasurementPoint measurementPoint;
    /**
     * The read value, the SMS value and their dates are kept with the dates as strings. The
     * constructor leaves these and networkPercentage null until they are set.
     */
    private Double valueRead;
    private String valueReadDate;
    private Double valueSms;
    private String valueSmsDate;
    private String measurementUnit;
    private Float networkPercentage;

    public Tag() {}

    public Tag(Integer apiId, Integer channel, Integer hardwareSubIndex, String name, SensorType sensorType,
               TagType tagType, InputType inputType, Device device, MeasurementPoint measurementPoint, String measurementUnit) {
        this.apiId = apiId;
        this.channel = channel;
        this.hardwareSubIndex = hardwareSubIndex;
        this.name = name;
        this.sensorType = sensorType;
        this.tagType = tagType;
        this.inputType = inputType;
        this.device = device;
        this.measurementPoint = measurementPoint;
        this.measurementUnit = measurementUnit;
    }

    /**
     * Takes a primitive int, so unlike the other apiId lookups there is no null check; the matches
     * go to ListHelper.firstOfList.
     */
    public static Tag findByApiId(int apiId){
        return ListHelper.firstOfList(find(Tag.class, "api_id = ?", Integer.toString(apiId)));
    }

    /**
     * The cylinder branch needs a measurement point with an id whose type code equals the string
     * form of MeasurementPointTypeEnum.CYLINDER. Any other case gives the tag type's code, or
     * leaves the result at its initial value when there is no code.
     */
    public static String GenerateName(TagType tagType, MeasurementPoint measurementPoint) {
        String result = "";

        if (measurementPoint != null && measurementPoint.getId() != null && measurementPoint.getMeasurementPointType() != null && measurementPoint.getMeasurementPointType().getCode().equals(MeasurementPointTypeEnum.CYLINDER.toString())) {
            final String[] defaultNames = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
            // Kept as the result for a cylinder point that has no tags at all.
            result = defaultNames[0]; // First name

            List<Tag> allTagsForMeasurementPoint = measurementPoint.getTags();
            if (allTagsForMeasurementPoint != null && !allTagsForMeasurementPoint.isEmpty()) {
                List<Tag> cylinderTags = new ArrayList<>();
                // Only sibling tags named exactly one of the letters A to Z take part; a tag named
                // "AB" or "1" is ignored.
                for (Tag tag : allTagsForMeasurementPoint) {
                    for (String defaultName : defaultNames) {
                        if (tag.getName().equals(defaultName)) {
                            cylinderTags.add(tag);
                        }
                    }
                }

                if (cylinderTags.isEmpty()) {
                    // Default name
                    return defaultNames[0];
                } else {
                    // Sort tags by its name
                    Collections.sort(cylinderTags, new Comparator<Tag>() {
                        @Override
                        public int compare(Tag o1, Tag o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    // Search for an available name for this tag
                    for (String defaultName : defaultNames) {
                        // Letters are tried in order, so the first gap wins: with sibling tags A,
                        // B and D the result is C.
                        boolean nameIsUsed = false;
                        for (Tag cylinderTag : cylinderTags) {
                            if (cylinderTag.getName().equals(defaultName)) {
                                nameIsUsed = true;
                                break;
                            }
                        }

                        if (!nameIsUsed) {
                            return defaultName;
                        }
                    }

                    // If there is no default name available, create a new name from the highest default name
                    // followed by the first default name
                    result = cylinderTags.get(cylinderTags.size() - 1).getName() + defaultNames[0];
                }
            }
        } else {
            // Non-cylinder points, and points without an id or a type, are named after the tag
            // type's code.
            if (tagType != null && tagType.getCode() != null) {
                result = tagType.getCode();
            }
        }
        return result;
    }

    /**
     * Looks up a configured channel name in the hierarchy, matching input index, input type code
     * and channel number. Without a match the channel number itself is returned as text, so
     * channel 3 gives "3". Null when channel is null.
     */
    public String GetChannelName() {
        String result = null;

        // All of these must be present before the hierarchy is queried; if any is missing, the
        // method goes straight to the numeric fallback.
        if (device != null
                && device.getUnit() != null
                && hardwareSubIndex != null
                && inputType != null
                && channel != null) {

            List<HierarchyUnitTypeDeviceTypeInputType> hierarchy = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(device.getUnit().getUnitType(), device.getDeviceType());
            if (hierarchy != null && !hierarchy.isEmpty()) {
                for (HierarchyUnitTypeDeviceTypeInputType item : hierarchy) {
                    // The first matching entry that has a non-null channel name wins.
                    if (item.getChannelNumber() != null && item.getInput() == hardwareSubIndex && item.getInputType() != null && item.getInputType().getCode() != null && item.getInputType().getCode().equals(inputType.getCode()) && item.getChannelNumber() != null && item.getChannelNumber().equals(channel) && item.getChannelName() != null) {
                        result = item.getChannelName();
                        break;
                    }
                }
            }
        }

        if (result == null && channel != null) {
            result = String.valueOf(channel);
        }

        return result;
    }

    /**
     * True unless the tag's input has a fixed channel and some hierarchy entry for the same input
     * index and input type code has a different channel number. One differing entry is enough:
     * entries with channels 1 and 2 for that input make a tag on channel 1 invalid.
     */
    public boolean IsChannelFixedValid() {
        boolean result = true;

        if (HasFixedChannel()) {
            // If the device, unit, input index or input type is missing, the check passes.
            if (device != null
                    && device.getUnit() != null
                    && hardwareSubIndex != null
                    && inputType != null) {

                List<HierarchyUnitTypeDeviceTypeInputType> hierarchy = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(device.getUnit().getUnitType(), device.getDeviceType());
                if (hierarchy != null && !hierarchy.isEmpty()) {
                    for (HierarchyUnitTypeDeviceTypeInputType item : hierarchy) {
                        if (item.getChannelNumber() != null && item.getInput() == hardwareSubIndex && item.getInputType() != null && item.getInputType().getCode() != null && item.getInputType().getCode().equals(inputType.getCode()) && item.getChannelNumber() != null && !item.getChannelNumber().equals(channel)) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * True when some hierarchy entry with a non-null channel number matches this tag's input index
     * and input type code.
     */
    public boolean HasFixedChannel() {
        boolean result = false;

        if (device != null
                && device.getUnit() != null
                && inputType != null
                && inputType.getCode() != null
                && hardwareSubIndex != null) {

            List<HierarchyUnitTypeDeviceTypeInputType> hierarchy = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(device.getUnit().getUnitType(), device.getDeviceType());
            if (hierarchy != null && !hierarchy.isEmpty()) {
                for (HierarchyUnitTypeDeviceTypeInputType item : hierarchy) {
                    if (item.getChannelNumber() != null && item.getInput() == hardwareSubIndex && item.getInputType() != null && item.getInputType().getCode() != null && item.getInputType().getCode().equals(inputType.getCode())) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Device-level variant: true when any hierarchy entry for the device's unit type and device
     * type has a channel number, whatever its input.
     */
    public static boolean HasSomeFixedChannel(Device device) {
        boolean result = false;

        if (device != null && device.getUnit() != null) {
            List<HierarchyUnitTypeDeviceTypeInputType> hierarchy = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(device.getUnit().getUnitType(), device.getDeviceType());
            if (hierarchy != null && !hierarchy.isEmpty()) {
                for (HierarchyUnitTypeDeviceTypeInputType item : hierarchy) {
                    if (item.getChannelNumber() != null) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * A tag counts as a meter when its tag type code is PULSES or PULSES_INTERVAL; false when the
     * type or its code is missing.
     */
    public boolean IsMeter() {
        boolean result = false;

        if (tagType != null && tagType.getCode() != null) {
            result = tagType.getCode().equals("PULSES") || tagType.getCode().equals("PULSES_INTERVAL");
        }

        return result;
    }

    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Integer getHardwareSubIndex() {
        return hardwareSubIndex;
    }

    public void setHardwareSubIndex(Integer hardwareSubIndex) {
        this.hardwareSubIndex = hardwareSubIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(SensorType sensorType) {
        this.sensorType = sensorType;
    }

    public TagType getTagType() {
        return tagType;
    }

    public void setTagType(TagType tagType) {
        this.tagType = tagType;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public MeasurementPoint getMeasurementPoint() {
        return measurementPoint;
    }

    public void setMeasurementPoint(MeasurementPoint measurementPoint) {
        this.measurementPoint = measurementPoint;
    }

    public Double getValueRead() {
        return valueRead;
    }

    public void setValueRead(Double valueRead) {
        this.valueRead = valueRead;
    }

    public String getValueReadDate() {
        return valueReadDate;
    }

    public void setValueReadDate(String valueReadDate) {
        this.valueReadDate = valueReadDate;
    }

    public Double getValueSms() {
        return valueSms;
    }

    public void setValueSms(Double valueSms) {
        this.valueSms = valueSms;
    }

    public String getValueSmsDate() {
        return valueSmsDate;
    }

    public void setValueSmsDate(String valueSmsDate) {
        this.valueSmsDate = valueSmsDate;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public Float getNetworkPercentage() {
        return networkPercentage;
    }

    public void setNetworkPercentage(Float networkPercentage) {
        this.networkPercentage = networkPercentage;
    }
}
