/*
 * Persists one material tied to a field operation, with its material type, serial number, an added
 * flag and an apiId. Static finders look materials up by apiId, either within one field operation
 * or across all of them. Both findUnitType and getUnitType fetch a UnitType whose material_id
 * column holds a material apiId.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class Material extends DataRecord{
    /**
     * Boxed, while the constructor takes an int, so a record built with the empty constructor
     * keeps a null apiId until setApiId is called.
     */
    private Integer apiId;
    private MaterialType materialType;
    private String serialNumber;
    private boolean added;
    private FieldOperation fieldOperation;

    public Material(){}

    public Material(int apiId, MaterialType materialType, String serialNumber, boolean added, FieldOperation fieldOperation) {
        this.apiId = apiId;
        this.materialType = materialType;
        this.serialNumber = serialNumber;
        this.added = added;
        this.fieldOperation = fieldOperation;
    }

    public static List<Material> findAllByApiId(int apiId, long fieldOperationId){
        // Returns every match for the apiId within the given field operation, whereas findByApiId
        // searches all field operations.
        return find(Material.class, "api_id = ? AND field_operation = ?", Integer.toString(apiId), Long.toString(fieldOperationId));
    }

    public static UnitType findUnitType(int materialApiId) {
        // Takes the material apiId rather than the local id, which matches what getUnitType passes
        // from this record.
        return ListHelper.firstOfList(UnitType.find(UnitType.class, "material_id = ?", String.valueOf(materialApiId)));
    }

    public static Material findByApiId(int apiId) {
        return ListHelper.firstOfList(find(Material.class, "api_id = ?", Integer.toString(apiId)));
    }

    public UnitType getUnitType() {
        return ListHelper.firstOfList(UnitType.find(UnitType.class, "material_id = ?", String.valueOf(this.getApiId())));
    }

    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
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

    public FieldOperation getFieldOperation() {
        return fieldOperation;
    }

    public void setFieldOperation(FieldOperation fieldOperation) {
        this.fieldOperation = fieldOperation;
    }
}
