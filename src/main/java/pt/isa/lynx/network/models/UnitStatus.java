/*
 * Holds a unit status's numeric id, code and description as given to the constructor; there are no
 * setters, so they never change.
 */
package pt.isa.lynx.network.models;

public class UnitStatus {

    private int id;
    private String code;
    private String description;

    public UnitStatus(int id, String code, String description) {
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
