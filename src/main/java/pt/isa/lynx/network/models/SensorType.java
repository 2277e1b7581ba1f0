/*
 * Sensor type with id, code, description, a configuration string, an integer value range and the
 * tag types it reports, all fixed by the constructor.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class SensorType {

    private int id;
    private String code;
    private String description;
    /**
     * A String despite the name; its length is not restricted here.
     */
    private String configChar;
    /**
     * Bounds are ints and the constructor does not check that minimumValue is at most
     * maximumValue.
     */
    private int minimumValue;
    private int maximumValue;
    private List<TagType> tagTypes;

    public SensorType(int id, String code, String description, String configChar, int minimumValue, int maximumValue, List<TagType> tagTypes) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.configChar = configChar;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.tagTypes = tagTypes;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getConfigChar() {
        return configChar;
    }

    public int getMinimumValue() {
        return minimumValue;
    }

    public int getMaximumValue() {
        return maximumValue;
    }

    public List<TagType> getTagTypes() {
        return tagTypes;
    }
}
