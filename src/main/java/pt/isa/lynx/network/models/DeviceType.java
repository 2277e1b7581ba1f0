/*
 * Describes a device type: its id, code, description, whether it is obsolete, whether it is a unit
 * extension, two ERP reference strings and a regular expression for hardware ids. It is a plain
 * holder, and the regular expression is stored as text only.
 */
package pt.isa.lynx.network.models;

public class DeviceType{

    private int id;
    private String code;
    private String description;
    /**
     * These are primitive booleans, so both default to false and can never be null.
     */
    private boolean isObsolete;
    private boolean isUnitExtension;
    private String referenceERP;
    private String refurbishedReferenceERP;
    /**
     * Holds a pattern source like the ones in MockUnitTypes. It is not compiled or applied here,
     * so an invalid pattern is only discovered by whatever code uses it.
     */
    private String regExHardwareId;

    public DeviceType(int id, String code, String description, boolean isObsolete, boolean isUnitExtension,
                      String referenceERP, String refurbishedReferenceERP, String regExHardwareId) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.isObsolete = isObsolete;
        this.isUnitExtension = isUnitExtension;
        this.referenceERP = referenceERP;
        this.refurbishedReferenceERP = refurbishedReferenceERP;
        this.regExHardwareId = regExHardwareId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    /**
     * The accessors drop the "is" prefix from the field name, so the getter is isObsolete() and
     * the setter is setObsolete().
     */
    public boolean isObsolete() {
        return isObsolete;
    }

    public void setObsolete(boolean obsolete) {
        isObsolete = obsolete;
    }

    public boolean isUnitExtension() {
        return isUnitExtension;
    }

    public void setUnitExtension(boolean unitExtension) {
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
