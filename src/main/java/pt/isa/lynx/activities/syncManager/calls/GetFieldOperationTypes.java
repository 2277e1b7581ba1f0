/*
 * Mirrors the server's field operation types into local storage as one step of a sync sequence.
 * start does nothing unless a user is logged in; otherwise it shows the sync animation, logs the
 * start and queues a GetFieldOperationTypesRequest in the background. callback takes the result of
 * the matching event. On success it deletes local rows whose code is absent from the result,
 * creates or updates one row per returned item keyed by code, and calls Sync.next(); on failure it
 * logs the parsed API errors and calls Sync.stop().
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetFieldOperationTypesEvent;
import pt.isa.lynx.network.models.FieldOperationType;
import pt.isa.lynx.network.requests.GetFieldOperationTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetFieldOperationTypes {

    /**
     * Both methods are static synchronized, so they share the class lock and never run at the same
     * time. With no logged user this returns without logging or calling Sync.next(), so the
     * sequence does not advance from here.
     */
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.field_operation_types_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetFieldOperationTypesRequest());
    }

    public static synchronized void callback(GetFieldOperationTypesEvent pEvent) {
        FieldOperationType[] list = pEvent.getResult();

        // A null result is handled like a failed call, so local data is only changed when a list
        // actually arrived.
        if (pEvent.isSuccess() && list != null) {

            List<pt.isa.lynx.localstorage.models.FieldOperationType> listForDeletion = pt.isa.lynx.localstorage.models.FieldOperationType.listAll(
                    pt.isa.lynx.localstorage.models.FieldOperationType.class);
            if (listForDeletion != null && listForDeletion.size() > 0) {
                // Example: local codes A, B and C with returned codes B, C and D delete A here,
                // and the next loop updates B and C and creates D. Each local row is compared
                // against every returned item, so the cost grows with the product of both counts.
                for (pt.isa.lynx.localstorage.models.FieldOperationType localEntity : listForDeletion) {
                    boolean found = false;
                    for (FieldOperationType apiEntity : list) {
                        if (localEntity.getCode().equals(apiEntity.getCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        localEntity.delete();
                    }
                }
            }

            for (FieldOperationType apiEntity : list) {
                pt.isa.lynx.localstorage.models.FieldOperationType fieldOperationType = pt.isa.lynx.localstorage.models.FieldOperationType.findByCode(
                        apiEntity.getCode());
                // A code with no local row gets a newly mapped entity; otherwise the mapper is
                // handed the existing row to update.
                if (fieldOperationType == null) {
                    fieldOperationType = ApiToLocalMappers.fromEntity(apiEntity);
                } else {
                    fieldOperationType = ApiToLocalMappers.fromEntityUpdate(fieldOperationType, apiEntity);
                }

                fieldOperationType.save();
            }

            SyncLogs.log(R.string.field_operation_types_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.field_operation_types_error, Utils.parseApiErrors(pEvent), true);
            Sync.stop();
        }
    }

}
