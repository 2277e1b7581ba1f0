/*
 * Describes one configuration entry in a template for a device type: its id, code, description, a
 * hierarchy link id, a value and a flag for protocol configuration. It is a plain holder with
 * matching getters and setters.
 */
package pt.isa.lynx.network.models;

public class ConfigurationTemplateDeviceType {

    private int id;
    private String code;
    private String description;
    /**
     * This is a primitive int, so it can never be null and defaults to 0 when unset.
     */
    private int hierarchyUnitTypeDeviceTypeId;
    /**
     * The value is kept as a string, whatever its underlying type, and is not parsed here.
     */
    private String value;
    /**
     * This is a boxed Boolean, so it can hold null as well as true or false.
     */
    private Boolean isProtocolConfiguration;

    public ConfigurationTemplateDeviceType(int id, String code, String description, int hierarchyUnitTypeDeviceTypeId,
            String value, Boolean isProtocolConfiguration) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.hierarchyUnitTypeDeviceTypeId = hierarchyUnitTypeDeviceTypeId;
        this.value = value;
        this.isProtocolConfiguration = isProtocolConfiguration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getHierarchyUnitTypeDeviceTypeId() {
        return hierarchyUnitTypeDeviceTypeId;
    }

    public void setHierarchyUnitTypeDeviceTypeId(int hierarchyUnitTypeDeviceTypeId) {
        this.hierarchyUnitTypeDeviceTypeId = hierarchyUnitTypeDeviceTypeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * May return null. Testing the result directly in an if statement unboxes it and throws a
     * NullPointerException when it is null.
     */
    public Boolean getProtocolConfiguration() {
        return isProtocolConfiguration;
    }

    public void setProtocolConfiguration(Boolean protocolConfiguration) {
        isProtocolConfiguration = protocolConfiguration;
    }
}
