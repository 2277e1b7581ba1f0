/*
 * Describes one material item by type id and serial number, with an added flag and the id of the
 * field operation it belongs to. Two constructors fill it: one also takes the MaterialType object,
 * and the other leaves materialType null. Each field has a getter and a setter.
 */
package pt.isa.lynx.network.models;

public class Material {
    private Integer id;
    private Integer materialTypeId;
    private String serialNumber;
    /**
     * Primitive boolean, so it is never null.
     */
    private boolean added;
    private Integer fieldOperationId;
    private MaterialType materialType;

    /**
     * The last parameter is a primitive int that is auto-boxed into fieldOperationId. Through this
     * constructor, that id can never be null.
     */
    public Material(Integer id, Integer materialTypeId, MaterialType materialType, String serialNumber, boolean added, int fieldOperationIdValue) {
        this.id = id;
        this.materialTypeId = materialTypeId;
        this.materialType = materialType;
        this.serialNumber = serialNumber;
        this.added = added;
        this.fieldOperationId = fieldOperationIdValue;
    }

    /**
     * Leaves materialType null. A caller that needs the object must set it afterwards with
     * setMaterialType.
     */
    public Material(Integer id, Integer materialTypeId, String serialNumber, boolean added, Integer fieldOperationId) {
        this.id = id;
        this.materialTypeId = materialTypeId;
        this.serialNumber = serialNumber;
        this.added = added;
        this.fieldOperationId = fieldOperationId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMaterialTypeId() {
        return materialTypeId;
    }

    public void setMaterialTypeId(Integer materialTypeId) {
        this.materialTypeId = materialTypeId;
    }


    public MaterialType getMaterialType() {
        return materialType;
    }

    public void setMaterialType(MaterialType materialType) {
        this.materialType = materialType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public Integer getFieldOperationId() {
        return fieldOperationId;
    }

    public void setFieldOperationId(Integer fieldOperationId) {
        this.fieldOperationId = fieldOperationId;
    }
}
