/*
 * Persists a material type with an apiId, a reference, a name, an obsolete flag and a flag saying
 * whether a serial number is needed. findByReference looks up a stored type by its reference.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class MaterialType extends DataRecord{
    private int apiId;
    private String reference;
    private String name;
    /**
     * The spelling isObselete carries through to the getter and to setIsObselete, so renaming the
     * field also changes the public accessors.
     */
    private boolean isObselete;
    private boolean needSerial;

    public MaterialType(){}

    public MaterialType(int apiId, String reference, String name, boolean isObselete, boolean needSerial) {
        this.apiId = apiId;
        this.reference = reference;
        this.name = name;
        this.isObselete = isObselete;
        this.needSerial = needSerial;
    }

    public static MaterialType findByReference(String reference) {

        // Both null and empty references return null without querying, unlike KeyType.findByCode,
        // which still queries an empty code.
        if (reference == null || reference.isEmpty()) {
            return null;
        }

        List<MaterialType> materialTypeList = find(MaterialType.class, "reference = ?", reference);
        // If several types share a reference, ListHelper.firstOfList decides which one is
        // returned.
        return ListHelper.firstOfList(materialTypeList);
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isObselete() {
        return isObselete;
    }

    public void setIsObselete(boolean obselete) {
        isObselete = obselete;
    }

    public boolean isNeedSerial() {
        return needSerial;
    }

    public void setNeedSerial(boolean needSerial) {
        this.needSerial = needSerial;
    }
}
