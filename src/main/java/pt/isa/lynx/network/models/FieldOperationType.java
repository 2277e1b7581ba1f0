/*
 * Immutable id, code and description of a field-operation type, fixed in the constructor and
 * exposed through getters only.
 */
package pt.isa.lynx.network.models;

public class FieldOperationType {

    private int id;
    private String code;
    private String description;

    public FieldOperationType(int id, String code, String description) {
        this.id = id;
        this.code = code;
        this.description = description;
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
}
