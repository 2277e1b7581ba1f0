/*
 * Holds a unit with name, hardware id, site id, reference, SIM card, firmware and its devices,
 * built by one of two constructors that differ only in how the unit type is given.
 */
package pt.isa.lynx.network.models;

import java.util.List;

/**
 * The site and unit type are sent by id; units read from the API carry the unit type object.
 */
public class Unit {

    private Integer id;
    private String name;
    private String hardwareId;
    private Integer siteId;
    /**
     * Set only by the first constructor; the second leaves it null.
     */
    private Integer unitTypeId;
    /**
     * Set only by the second constructor, so getUnitType returns null for a unit built with a type
     * id.
     */
    private UnitType unitType;
    private String reference;
    private SimCard simCard;
    private Firmware firmware;
    private List<Device> devices;

    /**
     * Leaves unitType null; the constructors differ only in the Integer versus UnitType fifth
     * argument, so a bare null there does not compile as it matches both.
     */
    public Unit(Integer id, String name, String hardwareId, Integer siteId, Integer unitTypeId, String reference, SimCard simCard, Firmware firmware, List<Device> devices) {
        this.id = id;
        this.name = name;
        this.hardwareId = hardwareId;
        this.siteId = siteId;
        this.unitTypeId = unitTypeId;
        this.reference = reference;
        this.simCard = simCard;
        this.firmware = firmware;
        this.devices = devices;
    }

    /**
     * Leaves unitTypeId null.
     */
    public Unit(Integer id, String name, String hardwareId, Integer siteId, UnitType unitType, String reference, SimCard simCard, Firmware firmware, List<Device> devices) {
        this.id = id;
        this.name = name;
        this.hardwareId = hardwareId;
        this.siteId = siteId;
        this.unitType = unitType;
        this.reference = reference;
        this.simCard = simCard;
        this.firmware = firmware;
        this.devices = devices;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public String getReference() {
        return reference;
    }

    public SimCard getSimCard() {
        return simCard;
    }

    /**
     * Returns the same list reference passed at construction, so caller changes to it show here.
     */
    public List<Device> getDevices() {
        return devices;
    }
}
