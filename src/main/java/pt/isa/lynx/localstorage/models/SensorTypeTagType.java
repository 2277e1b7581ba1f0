/*
 * Join record pairing one SensorType with one TagType, stored through DataRecord. exists looks up
 * a stored pairing by the ids of the two records, so both sides must already have ids before a
 * pairing can be found.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class SensorTypeTagType extends DataRecord {
    private SensorType sensorType;
    private TagType tagType;

    public SensorTypeTagType(){}

    public SensorTypeTagType(SensorType sensorType, TagType tagType) {
        this.sensorType = sensorType;
        this.tagType = tagType;
    }

    /**
     * Returns null without querying when either argument or its id is null. Otherwise it passes
     * the rows whose sensor_type and tag_type columns equal the two ids, given as strings, to
     * ListHelper.firstOfList.
     */
    public static SensorTypeTagType exists(SensorType sensorType, TagType tagType) {
        SensorTypeTagType sensorTypeTagType = null;
        if (sensorType != null && sensorType.getId() != null && tagType != null && tagType.getId() != null) {
            sensorTypeTagType = ListHelper.firstOfList(SensorTypeTagType.find(SensorTypeTagType.class, "sensor_type = ? AND tag_type = ?", String.valueOf(sensorType.getId()), String.valueOf(tagType.getId())));
        }
        return sensorTypeTagType;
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
}
