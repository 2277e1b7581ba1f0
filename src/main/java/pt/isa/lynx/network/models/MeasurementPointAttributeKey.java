/*
 * Attribute key a measurement point can carry, with code, description, validation regex, key type
 * and a permission character; the permission is the only field that can change after construction.
 */
package pt.isa.lynx.network.models;

/**
 * The permission is 'W' or 'R' for a key listed under a measurement point type, and '\0' when unset.
 */
public class MeasurementPointAttributeKey {

    private int id;
    private String code;
    private String description;
    private String regEx;
    private KeyType keyType;
    /**
     * Primitive char, so it always holds some value even when no permission was given.
     */
    private char permission;

    public MeasurementPointAttributeKey(int id, String code, String description, String regEx, KeyType keyType, char permission) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.regEx = regEx;
        this.keyType = keyType;
        this.permission = permission;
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

    public String getRegEx() {
        return regEx;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public char getPermission() {
        return permission;
    }

    /**
     * The only setter in the class; every other field stays as the constructor set it.
     */
    public void setPermission(char permission) {
        this.permission = permission;
    }
}
