/*
 * Key type with id, code, description and a default regular expression, all fixed by the
 * constructor and read through getters.
 */
package pt.isa.lynx.network.models;

public class KeyType {

    private int id;
    private String code;
    private String description;
    /**
     * Kept as a string; nothing in this class compiles or checks it as a pattern.
     */
    private String defaultRegEx;

    public KeyType(int id, String code, String description, String defaultRegEx) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.defaultRegEx = defaultRegEx;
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

    public String getDefaultRegEx() {
        return defaultRegEx;
    }
}
