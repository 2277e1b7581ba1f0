/*
 * Refreshes the stored field operation statuses from the server as one step of the sync sequence.
 * start() queues a background request; callback() makes local storage mirror the returned array.
 * Local statuses whose code is missing from the reply are deleted, then each server status is
 * inserted or updated by code. The sequence advances with Sync.next() on success and halts with
 * Sync.stop() on failure or a null result.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetFieldOperationStatusEvent;
import pt.isa.lynx.network.models.FieldOperationStatus;
import pt.isa.lynx.network.requests.GetFieldOperationStatusRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public class GetFieldOperationStatus {
    
    public static synchronized void start() {
        // Without a logged-in user, no request is queued and the sequence is not advanced.
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.field_operation_status_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetFieldOperationStatusRequest());
    }

    public static synchronized void callback(GetFieldOperationStatusEvent event) {

        FieldOperationStatus[] result = event.getResult();

        // A failed request or a null result leaves local statuses untouched. An empty array
        // instead deletes all of them.
        if (event.isSuccess() && result != null) {

            List<pt.isa.lynx.localstorage.models.FieldOperationStatus> localList = pt.isa.lynx.localstorage.models.FieldOperationStatus.listAll(pt.isa.lynx.localstorage.models.FieldOperationStatus.class);

            if (localList != null && localList.size() > 0) {
                for (pt.isa.lynx.localstorage.models.FieldOperationStatus localItem : localList) {

                    boolean found = false;

                    // A local status survives only if some server status has an equal code.
                    for (FieldOperationStatus serverItem : result) {
                        if (localItem.getCode().equals(serverItem.getCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        localItem.delete();
                    }
                }
            }

            // Existing codes are refreshed through fromEntityUpdate, unknown ones are built by
            // fromEntity; each result is saved.
            for (FieldOperationStatus serverItem : result) {
                pt.isa.lynx.localstorage.models.FieldOperationStatus localItem = pt.isa.lynx.localstorage.models.FieldOperationStatus.findByCode(serverItem.getCode());

                if (localItem == null) {
                    localItem = ApiToLocalMappers.fromEntity(serverItem);
                } else {
                    localItem = ApiToLocalMappers.fromEntityUpdate(localItem, serverItem);
                }

                localItem.save();
            }

            SyncLogs.log(R.string.field_operation_status_finish, false);

            Sync.next();

        } else {

            SyncLogs.log(R.string.field_operation_status_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
