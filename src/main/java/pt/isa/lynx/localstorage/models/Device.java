/*
 * Stores a device installed in a unit, with its device type and refurbished flag, and derives from
 * them the ERP reference that applies to it. Lookups by API id are limited to one unit. Tags are
 * found by this device's local id, and unit-extension status is read from the device type.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class Device extends DataRecord {

    private Integer apiId;
    private String name;
    private String reference;
    private String hardwareId;
    private DeviceType deviceType;
    private Unit unit;
    private Boolean isRefurbished;

    public Device() {
        // Default constructor
    }

    public Device(Integer apiId, String name, String reference, String hardwareId, DeviceType deviceType, Unit unit, Boolean isRefurbished) {
        this.apiId = apiId;
        this.name = name;
        this.reference = reference;
        this.hardwareId = hardwareId;
        this.deviceType = deviceType;
        this.unit = unit;
        this.isRefurbished = isRefurbished;
    }

    /**
     * A row must match both the API id and the given unit, so a device with the same API id under
     * another unit is not returned.
     */
    public static Device findByApiId(int apiId, long unitId) {
        return ListHelper.firstOfList(find(Device.class, "api_id = ? AND unit = ?", Integer.toString(apiId), Long.toString(unitId)));
    }

    public boolean isUnitExtension() {
        // A device with no type is never a unit extension.
        return getDeviceType() != null && getDeviceType().isUnitExtension();
    }

    public List<Tag> getTags() {
        // Needs a saved device, because getId().toString() supplies the query argument.
        return Tag.find(Tag.class, "device = ?", getId().toString());
    }

    public String GetReferenceERP() {
        if (deviceType == null) return null;
        // A null refurbished flag counts as not refurbished. A refurbished device gets the type's
        // refurbished reference and any other device gets the standard one; with no type, the
        // result is null.
        return (isRefurbished != null && isRefurbished) ? deviceType.getRefurbishedReferenceERP() : deviceType.getReferenceERP();

    }

    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Boolean isRefurbished() {
        return isRefurbished;
    }

    public void setRefurbished(Boolean refurbished) {
        isRefurbished = refurbished;
    }

    @Override
    public String toString() {
        // Shows the hardware id, which is null when it was never set.
        return hardwareId;
    }
}
