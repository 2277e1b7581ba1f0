/*
 * Records equipment flagged as faulty during a field operation, identified by hardware id, ERP
 * reference, equipment type and job. Marking first checks for a record with the same four values
 * and saves a new one only when none is found. The single-argument exists lists every record for
 * one job.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.EquipmentType;

public class FaultyEquipment extends DataRecord {

    private String hardwareId;
    private String referenceERP;
    private EquipmentType equipmentType;
    private FieldOperation job;

    public FaultyEquipment() {
        // Default constructor
    }

    public FaultyEquipment(String hardwareId, String referenceERP, EquipmentType equipmentType, FieldOperation job) {
        this.hardwareId = hardwareId;
        this.referenceERP = referenceERP;
        this.equipmentType = equipmentType;
        this.job = job;
    }

    /**
     * If any argument is null, exists returns null, so a new record is saved on every such call
     * instead of being matched to an existing one.
     */
    public static void markEquipmentCandidateAsFaulty(String hardwareId, String referenceERP, EquipmentType equipmentType, FieldOperation job) {
        FaultyEquipment faultyEquipment = exists(hardwareId, referenceERP, equipmentType, job);
        if(faultyEquipment == null ) {
            faultyEquipment = new FaultyEquipment(hardwareId, referenceERP, equipmentType, job);
            faultyEquipment.save();
        }
    }

    public static FaultyEquipment exists(String hardwareId, String referenceERP, EquipmentType equipmentType, FieldOperation job) {
        if(hardwareId == null || referenceERP == null || equipmentType == null || job == null ) return null;
        // The enum is matched by its name() text and the job by its local id as text, alongside
        // the two strings.
        return ListHelper.firstOfList(find(FaultyEquipment.class, "hardware_id = ? AND reference_erp = ? AND equipment_type = ? AND job = ?",
                hardwareId, referenceERP, equipmentType.name(), String.valueOf(job.getId())));
    }

    public static List<FaultyEquipment> exists(FieldOperation job) {
        // A null job returns null rather than an empty list.
        if(job == null) return null;
        return find(FaultyEquipment.class, "job = ?", String.valueOf(job.getId()));
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getReferenceERP() {
        return referenceERP;
    }

    public void setReferenceERP(String referenceERP) {
        this.referenceERP = referenceERP;
    }

    public EquipmentType getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(EquipmentType equipmentType) {
        this.equipmentType = equipmentType;
    }

    public FieldOperation getJob() {
        return job;
    }

    public void setJob(FieldOperation job) {
        this.job = job;
    }
}
