/*
 * Describes a kind of unit: an int id, a code, a description, a regular expression for hardware
 * ids, its protocol and a list of configuration templates. The accessors each read or replace one
 * field.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class UnitType {

    private int id;
    private String code;
    private String description;
    /**
     * Kept only as a string. Nothing here compiles it or matches it against a hardware id.
     */
    private String hardwareIdRegEx;
    private UnitProtocol protocol;
    /**
     * The list is kept by reference, so the getter returns the same list the constructor or setter
     * received.
     */
    private List<ConfigurationTemplateUnitType> configurationTemplates;

    /**
     * Stores every argument directly, with no null or format checks.
     */
    public UnitType(int id, String code, String description, String hardwareIdRegEx, UnitProtocol protocol, List<ConfigurationTemplateUnitType> configurationTemplates) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.hardwareIdRegEx = hardwareIdRegEx;
        this.protocol = protocol;
        this.configurationTemplates = configurationTemplates;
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

    public String getHardwareIdRegEx() {
        return hardwareIdRegEx;
    }

    public void setHardwareIdRegEx(String hardwareIdRegEx) {
        this.hardwareIdRegEx = hardwareIdRegEx;
    }

    public UnitProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(UnitProtocol protocol) {
        this.protocol = protocol;
    }

    public List<ConfigurationTemplateUnitType> getConfigurationTemplates() {
        return configurationTemplates;
    }

    public void setConfigurationTemplates(List<ConfigurationTemplateUnitType> configurationTemplates) {
        this.configurationTemplates = configurationTemplates;
    }
}
