/*
 * Refreshes the stored field operation reasons and their links to field operation statuses from
 * the server, as a sync step. start() queues a request, and callback() takes the reply as a
 * GetMalfunctionsEvent whose result holds FieldOperationReason items. Local reasons absent from
 * the reply lose their status links and are deleted. Each server reason is then created or
 * updated, its links are cleared and rebuilt from the server's status codes. Statuses must already
 * exist locally to be linked. Success calls Sync.next(); a failure or null result logs an error
 * and calls Sync.stop().
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.models.FieldOperationReasonStatus;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMalfunctionsEvent;
import pt.isa.lynx.network.models.FieldOperationReason;
import pt.isa.lynx.network.models.FieldOperationStatus;
import pt.isa.lynx.network.requests.GetFieldOperationReasonsRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetFieldOperationReasons {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.field_operation_reasons_starting, false);

        // The request is built with true; its meaning is set inside
        // GetFieldOperationReasonsRequest.
        LynxApp.getJobManager().addJobInBackground(new GetFieldOperationReasonsRequest(true));
    }


    public static synchronized void callback(GetMalfunctionsEvent event) {

        FieldOperationReason[] result = event.getResult();

        // An empty non-null result still counts as success and removes every local reason.
        if (event.isSuccess() && result != null) {

            List<pt.isa.lynx.localstorage.models.FieldOperationReason> localList = pt.isa.lynx.localstorage.models.FieldOperationReason.listAll(pt.isa.lynx.localstorage.models.FieldOperationReason.class);

            if (localList != null && localList.size() > 0) {
                for (pt.isa.lynx.localstorage.models.FieldOperationReason localItem : localList) {

                    boolean found = false;

                    for (FieldOperationReason serverItem : result) {
                        if (localItem.getCode().equals(serverItem.getCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // Status links are removed first, then the reason row itself is deleted.
                        localItem.removeAllStatus();
                        localItem.delete();
                    }
                }
            }

            for (FieldOperationReason serverItem : result) {
                pt.isa.lynx.localstorage.models.FieldOperationReason localItem = pt.isa.lynx.localstorage.models.FieldOperationReason.findByCode(serverItem.getCode());

                if (localItem == null) {
                    localItem = ApiToLocalMappers.fromEntity(serverItem);
                } else {
                    localItem = ApiToLocalMappers.fromEntityUpdate(localItem, serverItem);
                }

                // The reason is saved first, then all its existing links are dropped, so after
                // this loop the links match only the server's current list.
                localItem.save();
                localItem.removeAllStatus();

                List<FieldOperationStatus> serverListStatus = serverItem.getFieldOperationStatus();

                if (serverListStatus != null && !serverListStatus.isEmpty()) {
                    for (FieldOperationStatus serverStatus : serverListStatus) {
                        pt.isa.lynx.localstorage.models.FieldOperationStatus localStatus = pt.isa.lynx.localstorage.models.FieldOperationStatus.findByCode(serverStatus.getCode());
                        // A status code the app has not stored yet, for example one not written by
                        // GetFieldOperationStatus, is logged as a warning and skipped; this does
                        // not fail the step.
                        if (localStatus == null) {
                            SyncLogs.log(R.string.warning_field_operation_status, serverStatus.getCode(),false);
                            continue;
                        }

                        // Because links were just cleared, this check only stops a second link
                        // when the server lists the same status code twice for one reason.
                        if (FieldOperationReasonStatus.exists(localItem, localStatus) == null) {
                            localItem.addReasonStatus(localStatus);
                        }
                    }
                }
            }

            SyncLogs.log(R.string.field_operation_reasons_finish, false);

            Sync.next();

        } else {
            SyncLogs.log(R.string.field_operation_reasons_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }

}
