/*
 * Sends the field operation ids collected in Sync to the server in one background request, then
 * advances or halts the sync sequence on the reply. start() queues the request and then clears
 * Sync's collection. callback() continues only on success with HTTP 204; otherwise it logs the
 * error and stops the whole sync.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.net.HttpURLConnection;
import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.UploadSyncedFieldOperationsEvent;
import pt.isa.lynx.network.requests.UploadSyncedFieldOperationsRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class FieldOperationsSynced {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;

        HomepageActivity.syncAnimation();

        final List<Integer> list = Sync.getFieldOperationsToSync();

        if (list != null && !list.isEmpty()) {
            SyncLogs.log(R.string.field_operations_synced_starting, false);
            
            LynxApp.getJobManager().addJobInBackground(new UploadSyncedFieldOperationsRequest(list));
            // The collection is cleared as soon as the request is queued, before any reply
            // arrives.
            Sync.clearFieldOperationsToSync();
        } else {
            SyncLogs.log(R.string.field_operations_synced_no_operations_to_sync, false);
            Sync.next();
        }
    }

    public static synchronized void callback(UploadSyncedFieldOperationsEvent event) {
        // Only 204 No Content counts as success here, so any other status, including 200, stops
        // the sync.
        if (event.isSuccess() && event.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {

            SyncLogs.log(R.string.field_operations_synced_finish, false);
            Sync.next();

        } else {
            SyncLogs.log(R.string.field_operations_synced_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
