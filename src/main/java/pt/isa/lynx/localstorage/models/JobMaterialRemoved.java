/*
 * Records a material removed from a job, which is a FieldOperation, together with the serial
 * number it was removed under, in the same shape as JobMaterialAdded. Only the exact lookup by
 * material, job and serial number is offered here.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class JobMaterialRemoved extends DataRecord {

    private String serialNumber;
    private Material material;
    private FieldOperation job;

    public JobMaterialRemoved() {
    }

    public JobMaterialRemoved(String serialNumber, Material material, FieldOperation job) {
        this.serialNumber = serialNumber;
        this.material = material;
        this.job = job;
    }

    public static JobMaterialRemoved exists(Material material, FieldOperation job, String serialNumber) {
        // Material and job must be non-null because getId is called on both. The serial number is
        // bound exactly as given, and the matches are handed to ListHelper.firstOfList.
        return ListHelper.firstOfList(find(JobMaterialRemoved.class,
                "material = ? AND job = ? AND serial_number = ?", String.valueOf(material.getId()), String.valueOf(job.getId()), serialNumber));
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public FieldOperation getJob() {
        return job;
    }

    public void setJob(FieldOperation job) {
        this.job = job;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
