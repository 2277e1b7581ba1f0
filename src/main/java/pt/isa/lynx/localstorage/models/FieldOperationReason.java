/*
 * Stores a reason that can be attached to field operations, with its server id, code, description
 * and two usage flags. Reasons link to statuses through FieldOperationReasonStatus records:
 * addReasonStatus saves one, getReasonStatus queries them by the reason column, getUsedStatus maps
 * them to their statuses, and removeAllStatus deletes them one status at a time. IsUsedWithStatus
 * checks the same link from the status side, looking the status up by the enum's code and scanning
 * that status's reasons.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.FieldOperationStatusEnum;

public class FieldOperationReason extends DataRecord
{
    // API ID
    private int apiId;
    // Code name of this Field Operation Reason
    private String code;
    // Description of this Field Operation Reason
    private String description;
    // Define if this reason is to use in Measurement Points
    private boolean isToUseInMeasurementPoint;
    // Define if this reason is to use in Unit's
    private boolean isToUseInUnit;

    public FieldOperationReason()
    {
        super();
    }

    public FieldOperationReason(int apiId, String code, String description, boolean isToUseInMeasurementPoint, boolean isToUseInUnit)
    {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.isToUseInMeasurementPoint = isToUseInMeasurementPoint;
        this.isToUseInUnit = isToUseInUnit;
    }

    // Retrieves a Field Operation Reason from the API ID
    public static FieldOperationReason findByApiId (int api_id)
    {
        return ListHelper.firstOfList(FieldOperationReason.find(FieldOperationReason.class,"api_id = ?", Integer.toString(api_id)));
    }

    // Retrieves a Field Operation Reason from the code
    public static FieldOperationReason findByCode (String code)
    {
        return ListHelper.firstOfList(FieldOperationReason.find(FieldOperationReason.class,"code = ?", code));
    }

    // Add relationship with Status
    public void addReasonStatus(FieldOperationStatus status)
    {
        // A new link row is saved on every call, with no check for an existing pair;
        // FieldOperationReasonStatus.exists finds one if needed.
        FieldOperationReasonStatus relationship = new FieldOperationReasonStatus(this, status);
        relationship.save();
    }

    // Delete relationships with Status
    public void removeAllStatus()
    {
        // getUsedStatus returns null, not an empty list, when this reason has no links, so both
        // checks are needed.
        List<FieldOperationStatus> oldRelationshipsStatus = this.getUsedStatus();

        if (oldRelationshipsStatus != null && !oldRelationshipsStatus.isEmpty())
            for (FieldOperationStatus oldStatus : oldRelationshipsStatus)
            {
                // exists returns null when either side has no local id, in which case nothing is
                // deleted for that status.
                FieldOperationReasonStatus relationship = FieldOperationReasonStatus.exists(this, oldStatus);
                if (relationship != null)
                    relationship.delete();
            }
    }

    // Get all Status related with this Field Operation Reason
    public List<FieldOperationStatus> getUsedStatus()
    {
        List<FieldOperationStatus> status = new ArrayList<>();
        List<FieldOperationReasonStatus> list = getReasonStatus();

        // When link rows exist but all have a null status, the result is an empty list rather than
        // null.
        if (list != null && !list.isEmpty())
        {
            for (FieldOperationReasonStatus r : list)
                if (r.getStatus() != null)
                    status.add(r.getStatus());

            return status;
        }
        return null;
    }

    // Get instances of this reason, used with some status
    public List<FieldOperationReasonStatus> getReasonStatus()
    {
        // The reason column holds this record's local id, so the record must already be saved; a
        // null id fails on toString.
        return FieldOperationReasonStatus.find(FieldOperationReasonStatus.class, "reason = ?", getId().toString());
    }

    // Check if this reason is used with some field operation status
    public boolean IsUsedWithStatus(FieldOperationStatusEnum statusEnum)
    {
        // A null enum or a code with no stored status both mean "not used" rather than an error.
        if (statusEnum == null)
            return false;

        FieldOperationStatus fieldOperationStatus = FieldOperationStatus.findByCode(statusEnum.toString());

        if (fieldOperationStatus == null)
            return false;

        List<FieldOperationReason> fieldOperationReasons = fieldOperationStatus.getFieldOperationReasons();

        if (fieldOperationReasons != null && !fieldOperationReasons.isEmpty())
        {
            for (FieldOperationReason fieldOperationReason : fieldOperationReasons) {
                // Reasons are matched by server id, not local id. For example, if the status links
                // reasons with apiIds 4 and 9, a reason with apiId 9 returns true and one with
                // apiId 5 returns false.
                if (fieldOperationReason.getApiId() == this.getApiId()) {
                    return true;
                }
            }
            return false;
        }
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

    public boolean isToUseInMeasurementPoint() {
        return isToUseInMeasurementPoint;
    }

    public void setToUseInMeasurementPoint(boolean toUseInMeasurementPoint) {
        isToUseInMeasurementPoint = toUseInMeasurementPoint;
    }

    public boolean isToUseInUnit() {
        return isToUseInUnit;
    }

    public void setToUseInUnit(boolean toUseInUnit) {
        isToUseInUnit = toUseInUnit;
    }
}
