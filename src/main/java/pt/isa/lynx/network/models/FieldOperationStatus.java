/*
 * Immutable id, code and description of a field-operation status; the constructor sets all three
 * and the class offers only getters.
 */
package pt.isa.lynx.network.models;

public class FieldOperationStatus {

    private int id;
    private String code;
    private String description;

    public FieldOperationStatus(int id, String code, String description) {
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
