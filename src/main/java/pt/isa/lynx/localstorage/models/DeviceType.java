/*
 * Stores a device type from the API: its code and description, obsolete and unit-extension flags,
 * a standard and a refurbished ERP reference, and a hardware id pattern string. Device reads the
 * two ERP references and picks the one that matches its refurbished flag. findByReferenceERP and
 * IsRefurbished work the other way, from a reference back to a type and its condition.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class DeviceType extends DataRecord {

    private int apiId;
    private String code;
    private String description;
    private boolean isObsolete;
    private boolean isUnitExtension;
    /**
     * Standard ERP reference; refurbishedReferenceERP holds the reference used for the same type
     * when it is refurbished.
     */
    private String referenceERP;
    private String refurbishedReferenceERP;
    private String regExHardwareId;

    public DeviceType() {
        // Default constructor
    }

    public DeviceType(int apiId, String code, String description, boolean isObsolete, boolean isUnitExtension, String referenceERP, String refurbishedReferenceERP, String regExHardwareId) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.isObsolete = isObsolete;
        this.isUnitExtension = isUnitExtension;
        this.referenceERP = referenceERP;
        this.refurbishedReferenceERP = refurbishedReferenceERP;
        this.regExHardwareId = regExHardwareId;
    }

    /**
     * A null code returns null without running a query.
     */
    public static DeviceType findByCode(String code) {
        if (code != null)
            return ListHelper.firstOfList(find(DeviceType.class, "code = ?", code));
        else
            return null;
    }

    public static DeviceType findByReferenceERP(String referenceERP) {

        // Null or empty input returns null. Otherwise a reference matching either column finds the
        // type, so the standard and the refurbished reference both resolve to the same type.
        if (referenceERP != null && !referenceERP.isEmpty()) {
            return ListHelper.firstOfList(find(DeviceType.class, "reference_erp = ? OR refurbished_reference_ERP = ?", referenceERP, referenceERP));
        }
        return null;
    }

    /**
     * True only when both strings are non-empty and the reference equals the refurbished reference
     * exactly, case included. The standard reference gives false, as does any reference on a type
     * with no refurbished reference.
     */
    public boolean IsRefurbished(String reference) {
        if (refurbishedReferenceERP != null && !refurbishedReferenceERP.isEmpty() && reference != null && !reference.isEmpty())
            return refurbishedReferenceERP.equals(reference);
        else
            return false;
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isObsolete() {
        return isObsolete;
    }

    public void setIsObsolete(boolean obsolete) {
        isObsolete = obsolete;
    }

    public boolean isUnitExtension() {
        return isUnitExtension;
    }

    public void setIsUnitExtension(boolean unitExtension) {
        isUnitExtension = unitExtension;
    }

    public String getReferenceERP() {
        return referenceERP;
    }

    public void setReferenceERP(String referenceERP) {
        this.referenceERP = referenceERP;
    }

    public String getRefurbishedReferenceERP() {
        return refurbishedReferenceERP;
    }

    public void setRefurbishedReferenceERP(String refurbishedReferenceERP) {
        this.refurbishedReferenceERP = refurbishedReferenceERP;
    }

    public String getRegExHardwareId() {
        return regExHardwareId;
    }

    public void setRegExHardwareId(String regExHardwareId) {
        this.regExHardwareId = regExHardwareId;
    }
}
