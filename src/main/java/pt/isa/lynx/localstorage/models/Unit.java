/*
 * Unit record for a piece of hardware with its unit type, SIM card, site, last reported status
 * values and several flags. Devices are not held as a field: getDevices queries the Device rows
 * whose unit column is this unit's id. The unit-extension helpers and getReferenceERP filter those
 * results by device type. getProductType derives a ProductType from the unit type's code and
 * whether that type supports SMS communication.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.ProductType;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;

public class Unit extends DataRecord {
    private Integer apiId;
    private String name;
    private String hardwareId;
    private UnitType unitType;
    private String reference;
    private SimCard simCard;
    private Site site;
    /**
     * The status values, such as signal quality, battery level, date, memory state, SMS protocol
     * and firmware version, are not set by the constructor and stay null until set.
     */
    private Float networkSignalQuality;
    private Float batteryLevel;
    private String date;
    private Boolean memoryState;
    private String smsProtocol;
    private String firmwareVersion;
    private boolean original;
    private boolean isSentMessage;
    private String unknownPhoneMessage;
    private boolean isUnknownByServer;
    private boolean skipValidation;

    public Unit() {
    }

    public Unit(Integer apiId, String name, String hardwareId, UnitType unitType, String reference, SimCard simCard, Site site, boolean original, boolean isSentMessage) {
        this.apiId = apiId;
        this.name = name;
        this.hardwareId = hardwareId;
        this.unitType = unitType;
        this.reference = reference;
        this.simCard = simCard;
        this.site = site;
        this.original = original;
        this.isSentMessage = isSentMessage;
    }

    /**
     * A null apiId returns null without querying; otherwise the matches go to
     * ListHelper.firstOfList.
     */
    public static Unit findUnitByApiId(Integer apiId) {

        if (apiId == null)
            return null;

        return ListHelper.firstOfList(find(Unit.class, "api_id = ?", String.valueOf(apiId)));
    }

    /**
     * Needs an id: getId().toString() throws a NullPointerException on a unit that has none. Each
     * call runs a fresh query.
     */
    public List<Device> getDevices() {
        return Device.find(Device.class, "unit = ?", getId().toString());
    }

    /**
     * Returns the first device, in query order, whose type is marked as a unit extension. Returns
     * null when there is none or when the query gives null.
     */
    public Device getDeviceWithUnitExtension() {
        Device deviceWithUnitExtension = null;

        List<Device> devices = getDevices();
        if (devices != null) {
            for (Device device : devices) {
                if (device.getDeviceType() != null && device.getDeviceType().isUnitExtension()) {
                    deviceWithUnitExtension = device;
                    break;
                }
            }
        }

        return deviceWithUnitExtension;
    }

    /**
     * Same filter as getDeviceWithUnitExtension, but it keeps every match and returns an empty
     * list rather than null when nothing matches.
     */
    public List<Device> getDevicesWithUnitExtension() {
        List<Device> devicesWithUnitExtension = new ArrayList<>();

        List<Device> devices = getDevices();
        if (devices != null) {
            for (Device device : devices) {
                if (device.getDeviceType() != null && device.getDeviceType().isUnitExtension()) {
                    devicesWithUnitExtension.add(device);
                }
            }
        }

        return devicesWithUnitExtension;
    }

    /**
     * Reads the ERP reference from the device type of the first unit-extension device; null when
     * there is no such device.
     */
    public String getReferenceERP() {
        String result = null;
        Device device = getDeviceWithUnitExtension();
        if (device != null && device.getDeviceType() != null) {
            result = device.getDeviceType().getReferenceERP();
        }
        return result;
    }

    /**
     * Null when the unit type or its code is missing, or when SMS support is unknown. A unit type
     * without SMS support gives OTHER whatever its code. With SMS support, a code equal to the
     * string form of the matching UnitTypesEnum constant maps to the ProductType constant of the
     * same name, and any other code maps to LOGGER.
     */
    public ProductType getProductType() {
        ProductType result = null;

        UnitType localUnitType = getUnitType();
        if (localUnitType != null && localUnitType.getCode() != null) {
            Boolean supportsSMS = localUnitType.supportsSmsCommunicationType();
            // A null Boolean must be caught here, because unboxing it in !supportsSMS below would
            // throw.
            if (supportsSMS == null) {
                return null;
            }

            // The value is computed first and then replaced by OTHER when SMS is unsupported, so
            // the code only matters for SMS-capable unit types.
            result = localUnitType.getCode().equals(UnitTypesEnum.TEKELEK.toString()) ? ProductType.TEKELEK : ProductType.LOGGER;
            if (!supportsSMS) {
                result = ProductType.OTHER;
            }
        }

        return result;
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

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public SimCard getSimCard() {
        return simCard;
    }

    public void setSimCard(SimCard simCard) {
        this.simCard = simCard;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Float getNetworkSignalQuality() {
        return networkSignalQuality;
    }

    public void setNetworkSignalQuality(Float networkSignalQuality) {
        this.networkSignalQuality = networkSignalQuality;
    }

    public Float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Boolean getMemoryState() {
        return memoryState;
    }

    public void setMemoryState(Boolean memoryState) {
        this.memoryState = memoryState;
    }

    public String getSmsProtocol() {
        return smsProtocol;
    }

    public void setSmsProtocol(String smsProtocol) {
        this.smsProtocol = smsProtocol;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSentMessage(){
        return isSentMessage;
    }

    public void setSentMessage(boolean iSentMessage) {
        this.isSentMessage = iSentMessage;
    }

    public String getUnknownPhoneMessage() {
        return unknownPhoneMessage;
    }

    public void setUnknownPhoneMessage(String unknownPhoneMessage) {
        this.unknownPhoneMessage = unknownPhoneMessage;
    }

    public boolean isUnknownByServer() {
        return isUnknownByServer;
    }

    public void setUnknownByServer(boolean unknownByServer) {
        isUnknownByServer = unknownByServer;
    }

    public boolean isSkipValidation() {
        return skipValidation;
    }

    public void setSkipValidation(boolean skipValidation) {
        this.skipValidation = skipValidation;
    }
}
