/*
 * Records a material added to a job, which is a FieldOperation, together with the serial number it
 * was added under. One exists overload matches an exact serial number, and the other matches the
 * material and job whatever the serial number.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class JobMaterialAdded extends DataRecord{

    private String serialNumber;
    private Material material;
    private FieldOperation job;

    public JobMaterialAdded() {
    }

    public JobMaterialAdded(String serialNumber, Material material, FieldOperation job) {
        this.serialNumber = serialNumber;
        this.material = material;
        this.job = job;
    }

    public static JobMaterialAdded exists(Material material, FieldOperation job, String serialNumber) {
        // Material and job must be non-null because getId is called on both. The serial number is
        // bound exactly as given.
        return ListHelper.firstOfList(find(JobMaterialAdded.class,
                "material = ? AND job = ? AND serial_number = ?", String.valueOf(material.getId()), String.valueOf(job.getId()), serialNumber));
    }

    public static JobMaterialAdded exists(Material material, FieldOperation job) {
        // Without the serial number filter, any stored record for the pair matches, so a material
        // added under several serial numbers still yields one result.
        return ListHelper.firstOfList(find(JobMaterialAdded.class,
                "material = ? AND job = ?", String.valueOf(material.getId()), String.valueOf(job.getId())));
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
