/*
 * Holds the data for closing a job: the material added and removed, a date, free-text
 * observations, an optional malfunction id, the site and the unit. It is a plain holder with a
 * getter and setter for each field, and it does no validation or conversion.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class CloseJob {

    private List<Material> materialAdded;
    private List<Material> materialRemoved;
    /**
     * The date is kept as an unparsed string, so its format is whatever the producer supplies.
     */
    private String date;
    private String observations;
    /**
     * This is a boxed Integer and can be null, which lets a closing carry no malfunction. Unboxing
     * the getter's result into an int while it is null would throw a NullPointerException.
     */
    private Integer malFunctionId;
    private Site local;
    private Unit unit;

    /**
     * The lists are stored as the same references passed in, so later changes to them by the
     * caller show up in this object.
     */
    public CloseJob(List<Material> materialAdded, List<Material> materialRemoved, String date, String observations, Integer malFunctionId, Site local, Unit unit) {
        this.materialAdded = materialAdded;
        this.materialRemoved = materialRemoved;
        this.date = date;
        this.observations = observations;
        this.malFunctionId = malFunctionId;
        this.local = local;
        this.unit = unit;
    }

    public List<Material> getMaterialAdded() {
        return materialAdded;
    }

    public void setMaterialAdded(List<Material> materialAdded) {
        this.materialAdded = materialAdded;
    }

    public List<Material> getMaterialRemoved() {
        return materialRemoved;
    }

    public void setMaterialRemoved(List<Material> materialRemoved) {
        this.materialRemoved = materialRemoved;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Integer getMalFunctionId() {
        return malFunctionId;
    }

    public void setMalFunctionId(Integer malFunctionId) {
        this.malFunctionId = malFunctionId;
    }

    public Site getLocal() {
        return local;
    }

    public void setLocal(Site local) {
        this.local = local;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
