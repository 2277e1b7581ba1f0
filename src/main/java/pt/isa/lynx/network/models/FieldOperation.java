/*
 * Represents a field operation: its id, its type, scheduled and executed dates as strings, the
 * material used, the identified and possible reasons, extra information, observations and the
 * site. Three constructors fill progressively smaller subsets of these fields, and any field a
 * constructor does not set stays null until a setter assigns it.
 */
package pt.isa.lynx.network.models;

import java.util.List;

/**
 * Fields set by no constructor stay null, so code that reads getters must allow for null depending
 * on how the object was built.
 */
public class FieldOperation {

    private int id;
    private String executedDate;
    private List<FieldOperationIdentifiedReason> identifiedReasons;
    private String observations;
    private List<Material> material;
    private Site site;
    private FieldOperationType fieldOperationType;
    private String dateSchedule;
    private List<FieldOperationPossibleReason> possibleReasons;
    private String moreInformation;

    /**
     * Fills every field. The parameter order differs from the field declaration order, so
     * arguments of the same type, such as the four strings, must be matched by position with care.
     */
    public FieldOperation(int id, FieldOperationType fieldOperationType, String dateSchedule, String executedDate,
                          List<Material> material, List<FieldOperationIdentifiedReason> identifiedReason,
                          List<FieldOperationPossibleReason> possibleReasons, String moreInformation,
                          String observations, Site site) {
        this.id = id;
        this.fieldOperationType = fieldOperationType;
        this.dateSchedule = dateSchedule;
        this.executedDate = executedDate;
        this.material = material;
        this.identifiedReasons = identifiedReason;
        this.possibleReasons = possibleReasons;
        this.moreInformation = moreInformation;
        this.observations = observations;
        this.site = site;

    }

    /**
     * Leaves fieldOperationType, dateSchedule, possibleReasons and moreInformation null.
     */
    public FieldOperation(int id, String executedDate, List<Material> material,
                          List<FieldOperationIdentifiedReason> identifiedReason, String observations, Site site) {
        this.id = id;
        this.executedDate = executedDate;
        this.material = material;
        this.identifiedReasons = identifiedReason;
        this.observations = observations;
        this.site = site;
    }

    /**
     * Sets only the id, executed date, identified reasons and observations. Material and site stay
     * null along with the fields that the six-argument constructor also leaves unset.
     */
    public FieldOperation(int id, String executedDate, List<FieldOperationIdentifiedReason> identifiedReason,
                          String observations) {
        this.id = id;
        this.executedDate = executedDate;
        this.identifiedReasons = identifiedReason;
        this.observations = observations;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FieldOperationType getFieldOperationType() {
        return fieldOperationType;
    }

    public void setFieldOperationType(FieldOperationType fieldOperationType) {
        this.fieldOperationType = fieldOperationType;
    }

    /**
     * Both dates are kept as unparsed strings, with no check that the executed date follows the
     * scheduled one.
     */
    public String getDateSchedule() {
        return dateSchedule;
    }

    public void setDateSchedule(String dateSchedule) {
        this.dateSchedule = dateSchedule;
    }

    public String getExecutedDate() {
        return executedDate;
    }

    public void setExecutedDate(String executedDate) {
        this.executedDate = executedDate;
    }

    public List<Material> getMaterial() {
        return material;
    }

    public void setMaterial(List<Material> material) {
        this.material = material;
    }

    public List<FieldOperationIdentifiedReason> getIdentifiedReasons() {
        return identifiedReasons;
    }

    public void setIdentifiedReasons(List<FieldOperationIdentifiedReason> identifiedReasons) {
        this.identifiedReasons = identifiedReasons;
    }

    public List<FieldOperationPossibleReason> getPossibleReasons() {
        return possibleReasons;
    }

    public void setPossibleReasons(List<FieldOperationPossibleReason> possibleReasons) {
        this.possibleReasons = possibleReasons;
    }

    public String getMoreInformation() {
        return moreInformation;
    }

    public void setMoreInformation(String moreInformation) {
        this.moreInformation = moreInformation;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
