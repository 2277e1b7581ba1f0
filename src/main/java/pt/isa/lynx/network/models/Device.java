/*
 * Holds a device with name, reference, hardware id, tags and refurbished flag, in one of two
 * shapes chosen by which constructor is called.
 */
package pt.isa.lynx.network.models;

import java.util.List;

/**
 * The device type is sent by id; devices read from the API carry the device type object.
 */
public class Device {

    private Integer id;
    private String name;
    private String reference;
    private String hardwareId;
    /**
     * Set only by the id-based constructor; the object-based one leaves it null.
     */
    private Integer deviceTypeId;
    /**
     * Set only by the object-based constructor, so getDeviceType returns null for a device built
     * with a type id.
     */
    private DeviceType deviceType;
    private List<Tag> tags;
    /**
     * Only the object-based constructor assigns the unit; otherwise getUnit returns null.
     */
    private Unit unit;
    /**
     * Boxed, so null stays possible besides true and false.
     */
    private Boolean refurbished;

    public Device(Integer id, String name, String reference, String hardwareId, DeviceType deviceType, List<Tag> tags, Unit unit, Boolean refurbished) {
        this.id = id;
        this.name = name;
        this.reference = reference;
        this.hardwareId = hardwareId;
        this.deviceType = deviceType;
        this.tags = tags;
        this.unit = unit;
        this.refurbished = refurbished;
    }

    /**
     * Leaves deviceType and unit null; the two constructors are told apart by the DeviceType
     * versus Integer fifth argument and the extra unit argument.
     */
    public Device(Integer id, String name, String reference, String hardwareId, Integer deviceTypeId, List<Tag> tags, Boolean refurbished) {
        this.id = id;
        this.name = name;
        this.reference = reference;
        this.hardwareId = hardwareId;
        this.deviceTypeId = deviceTypeId;
        this.tags = tags;
        this.refurbished = refurbished;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Unit getUnit() {
        return unit;
    }

    public Boolean getRefurbished() {
        return refurbished;
    }
}
