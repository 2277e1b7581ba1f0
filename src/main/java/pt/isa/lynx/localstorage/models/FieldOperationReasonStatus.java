/*
 * Join record that links one FieldOperationReason to one FieldOperationStatus; the reason and
 * status classes create, query and delete these rows to model which reasons apply under which
 * statuses.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class FieldOperationReasonStatus extends DataRecord
{
    // Reason
    private FieldOperationReason reason;
    // Status
    private FieldOperationStatus status;

    public FieldOperationReasonStatus()
    {
        super();
    }

    public FieldOperationReasonStatus(FieldOperationReason reason, FieldOperationStatus status)
    {
        this.reason = reason;
        this.status = status;
    }

    // Retrieve a Reason-Status relationship if already exists
    public static FieldOperationReasonStatus exists(FieldOperationReason reason, FieldOperationStatus status)
    {
        // Returns null without querying when either side is missing or unsaved, so callers get the
        // same result as for an absent link.
        if (reason == null || reason.getId() == null || status == null || status.getId() == null)
            return null;

        return ListHelper.firstOfList(FieldOperationReasonStatus.find(FieldOperationReasonStatus.class,
                "reason = ? AND status = ?", String.valueOf(reason.getId()), String.valueOf(status.getId())));
    }

    public FieldOperationReason getReason() {
        return reason;
    }

    public void setReason(FieldOperationReason reason) {
        this.reason = reason;
    }

    public FieldOperationStatus getStatus() {
        return status;
    }

    public void setStatus(FieldOperationStatus status) {
        this.status = status;
    }
}
