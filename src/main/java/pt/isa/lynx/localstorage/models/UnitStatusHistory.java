package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;

/**
 * One status change of a unit: the new status, when it happened, who made it, an optional
 * observation and the field operation it belongs to.
 */
public class UnitStatusHistory extends DataRecord {
    /*---------------------------------------------------------------------
    * Class attributes
    ----------------------------------------------------------------------*/
    private Integer apiId;
    private Unit unit;
    private UnitStatus unitStatus;
    /**
     * Kept as a String; no format is checked here, so writers and readers must agree on one.
     */
    private String timestamp;
    private User user;
    /**
     * Optional; may be null.
     */
    private String observation;
    private FieldOperation fieldOperation;


    //*****************Constructors***********************

    /*---------------------------------------------------------------------
    * Class constructors
    ----------------------------------------------------------------------*/

    /**
     * Empty constructor
     */
    public UnitStatusHistory() {
    }

    /**
     * @param apiId         The id of the api
     * @param unit          The unit
     * @param unitStatus    The unitStatus
     * @param timestamp     The timestamp
     * @param user          The user
     * @param observation   The observation
     * @param fieldOperation The field operation
     */
    public UnitStatusHistory(Integer apiId, Unit unit, UnitStatus unitStatus,
                             String timestamp, User user, String observation,
                             FieldOperation fieldOperation) {
        // All references are stored as given, with no null checks and no copies.
        super();
        this.apiId = apiId;
        this.unit = unit;
        this.unitStatus = unitStatus;
        this.timestamp = timestamp;
        this.user = user;
        this.observation = observation;
        this.fieldOperation = fieldOperation;
    }

    /*---------------------------------------------------------------------
    * Public methods
    ----------------------------------------------------------------------*/
    /**
     * Returns the id of the api
     */
    public Integer getApiId() {
        return apiId;
    }

    /**
     * Sets the id of the api to the object
     * @param apiId The id of the api
     */
    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    /**
     * Returns the unit
     */
    public Unit getUnit() {
        return unit;
    }

    /**
     * sets the unit to the object
     * @param unit The unit
     */
    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    /**
     * Returns the unit status
     */
    public UnitStatus getUnitStatus() {
        return unitStatus;
    }

    /**
     * Sets the unit status to the object
     * @param unitStatus The unit status
     */
    public void setUnitStatus(UnitStatus unitStatus) {
        this.unitStatus = unitStatus;
    }

    /**
     * Returns the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp to the object
     * @param timestamp The timestamp
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the user
     */
    public User getUser() {
        return user;
    }

    /**
     * Sets the user to the object
     * @param user The user
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns the observation
     */
    public String getObservation() {
        return observation;
    }

    /**
     * Sets the observation to the object
     * @param observation The observation
     */
    public void setObservation(String observation) {
        this.observation = observation;
    }

    /**
     * Returns the field operation
     */
    public FieldOperation getFieldOperation() {
        return fieldOperation;
    }

    /**
     * Sets the field operation to the object
     * @param fieldOperation The field operation
     */
    public void setFieldOperation(FieldOperation fieldOperation) {
        this.fieldOperation = fieldOperation;
    }
}
