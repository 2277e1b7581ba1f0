/*
 * Material type with id, reference, name and two flags, all set by the constructor and only read
 * afterwards.
 */
package pt.isa.lynx.network.models;

public class MaterialType {

    private int id;
    private String reference;
    private String name;
    private boolean isObselete;
    /**
     * Read back through isNeedSerial(); like every other field it cannot change after
     * construction.
     */
    private boolean needSerial;

    public MaterialType(int id, String reference, String name, boolean isObselete, boolean needSerial) {
        this.id = id;
        this.reference = reference;
        this.name = name;
        this.isObselete = isObselete;
        this.needSerial = needSerial;
    }

    public int getId() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    public String getName() {
        return name;
    }

    public boolean isObselete() {
        return isObselete;
    }

    public boolean isNeedSerial() {
        return needSerial;
    }
}
