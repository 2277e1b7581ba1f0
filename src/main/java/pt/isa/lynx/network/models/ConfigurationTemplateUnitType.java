/*
 * Read-only id, code, description and value; nothing in the class assigns these fields, so a new
 * instance holds 0 and nulls.
 */
package pt.isa.lynx.network.models;

public class ConfigurationTemplateUnitType {

    private int id;
    private String code;
    private String description;
    private String value;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }
}
