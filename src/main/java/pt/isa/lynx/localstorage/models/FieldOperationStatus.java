package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * A status a field operation can have. It links to reasons through FieldOperationReasonStatus
 * rows.
 */
public class FieldOperationStatus extends DataRecord
{
    // API ID
    private int apiId;
    // Code name of this Field Operation Status
    private String code;
    // Description of this Field Operation Status
    private String description;

    public FieldOperationStatus()
    {
        super();
    }

    public FieldOperationStatus(int apiId, String code, String description)
    {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    // Retrieves a Field Operation Status from the code
    public static FieldOperationStatus findByCode (String code)
    {
        // If several rows share the code, whichever comes first in the query result is returned.
        return ListHelper.firstOfList(FieldOperationStatus.find(FieldOperationStatus.class,"code = ?", code));
    }

    // Get all Reasons related with this Field Operation Status
    public List<FieldOperationReason> getFieldOperationReasons()
    {
        // Link rows whose reason is null are skipped, so the result can be empty even when links
        // exist.
        List<FieldOperationReason> reasons = new ArrayList<>();
        List<FieldOperationReasonStatus> list = getReasonStatus();

        if (list != null && !list.isEmpty())
        {
            for (FieldOperationReasonStatus r : list)
                if (r.getReason() != null)
                    reasons.add(r.getReason());

            return reasons;
        }
        // Null, not an empty list, when there are no links. FieldOperationReason.IsUsedWithStatus
        // checks for this.
        return null;
    }

    // Get instances of this status, used with some reason
    public List<FieldOperationReasonStatus> getReasonStatus()
    {
        // The record must be saved; getId() is dereferenced.
        return FieldOperationReasonStatus.find(FieldOperationReasonStatus.class, "status = ?", getId().toString());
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
}
