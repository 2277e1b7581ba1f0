/*
 * Sensor type record with an API id, code, description, a configChar string and a pair of int
 * limits, found by api_id or by code. Its tag types live in SensorTypeTagType link rows:
 * addTagType saves one, and getTagTypes reads those whose sensor_type column holds this record's
 * id.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class SensorType extends DataRecord {

    private int apiId;
    private String code;
    private String description;
    private String configChar;
    private int minimumValue;
    private int maximumValue;

    public SensorType() {
    }

    public SensorType(int apiId, String code, String description, String configChar, int minimumValue, int maximumValue) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.configChar = configChar;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }

    /**
     * Returns the first sensor type whose api_id column equals the int's decimal string.
     */
    public static SensorType findByApiId(int apiId) {
        return ListHelper.firstOfList(SensorType.find(SensorType.class,"api_id = ?", Integer.toString(apiId)));
    }

    /**
     * A null code returns null with no query; otherwise the first match on the code column.
     */
    public static SensorType findByCode(String code) {

        if (code == null) {
            return null;
        }

        return ListHelper.firstOfList(SensorType.find(SensorType.class, "code = ?", code));
    }

    /**
     * Returns the non-null tag types of this sensor type's links: null when there are no links, an
     * empty list when links exist but every tag type is null.
     */
    public List<TagType> getTagTypes() {

        List<TagType> tagTypes = new ArrayList<>();

        List<SensorTypeTagType> sensorTypeTagTypes = SensorTypeTagType.find(SensorTypeTagType.class, "sensor_type = ?", getId().toString());

        if (sensorTypeTagTypes != null && !sensorTypeTagTypes.isEmpty()) {

            for (SensorTypeTagType sensorTypeTagType : sensorTypeTagTypes) {
                if (sensorTypeTagType.getTagType() != null) {
                    tagTypes.add(sensorTypeTagType.getTagType());
                }
            }

            return tagTypes;
        }

        return null;
    }

    /**
     * Saves the link row at once, without checking whether one already joins this sensor type to
     * tagType.
     */
    public void addTagType(TagType tagType) {
        SensorTypeTagType sensorTypeTagType = new SensorTypeTagType(this, tagType);
        sensorTypeTagType.save();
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

    public String getConfigChar() {
        return configChar;
    }

    public void setConfigChar(String configChar) {
        this.configChar = configChar;
    }

    public int getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(int minimumValue) {
        this.minimumValue = minimumValue;
    }

    public int getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(int maximumValue) {
        this.maximumValue = maximumValue;
    }
}
