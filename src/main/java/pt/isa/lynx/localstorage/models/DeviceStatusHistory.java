package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;

/**
 * One status change of a device: the new status, when it happened, who made it and the field
 * operation it belongs to.
 */
public class DeviceStatusHistory extends DataRecord {
    /*---------------------------------------------------------------------
    * Class attributes
    ----------------------------------------------------------------------*/
    private Device device;
    private DeviceStatus deviceStatus;
    /**
     * Kept as a String; no format is checked here, so writers and readers must agree on one.
     */
    private String timestamp;
    private User user;
    private FieldOperation fieldOperation;

    /**
     * Empty constructor
     */
    public DeviceStatusHistory() {
    }

    /**
     * sets the device to the object
     * @param device The device
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Sets the device status to the object
     * @param deviceStatus The device status
     */
    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Sets the timestamp to the object
     * @param timestamp The timestamp
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the user to the object
     * @param user The user
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Sets the field operation to the object
     * @param fieldOperation The field operation
     */
    public void setFieldOperation(FieldOperation fieldOperation) {
        this.fieldOperation = fieldOperation;
    }
}
