/*
 * Uploads locally cancelled field operations to the server one at a time, as one step of the sync
 * sequence driven by Sync. start() loads the pending list and queues a background request for the
 * first item only. callback() receives each CancelJobEvent, records the outcome for the item just
 * sent, and then queues the next item. The list and a running count travel inside each request and
 * its event, so this class keeps no state between calls; only the shared Sync counters change.
 * When the list is empty or used up, control passes on through Sync.next().
 */
package pt.isa.lynx.activities.syncManager.calls;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.LocalToApiMappers;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.enums.ErrorCodes;
import pt.isa.lynx.network.events.CancelJobEvent;
import pt.isa.lynx.network.requests.CancelJobRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class CancelJob {

    /**
     * With no logged-in user this returns without calling Sync.next(), so the sequence does not
     * advance from here.
     */
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.cancel_job_checking, false);

        final List<FieldOperation> list = SessionsManager.LOCAL_STORAGE_LOGGED_USER.getJobsCanceledPendingSync();

        // A null or empty list skips the upload and moves straight on to the next sync step.
        if (list != null && list.size() > 0) {
            Context context = SyncLogs.getContext();

            if (context != null) {
                // getQuantityString picks the plural form from list.size() and also formats that
                // same count into the message.
                SyncLogs.log(context.getResources().getQuantityString(R.plurals.cancel_job_uploading, list.size(), list.size()), false);
            }

            SyncLogs.log(R.string.cancel_job_starting, list.get(0).getApiId(), false);

            // The last argument is the number of items sent so far, so callback reads the answered
            // item at index - 1. For three items, the events arrive with 1, 2 and 3.
            LynxApp.getJobManager().addJobInBackground(
                    new CancelJobRequest(
                            list.get(0).getApiId(),
                            LocalToApiMappers.fromEntityCancel(list.get(0)),
                            list,
                            1));

        } else {
            SyncLogs.log(R.string.cancel_job_no_jobs_to_sync, false);
            Sync.next();
        }
    }

    public static synchronized void callback(CancelJobEvent event) {

        final List<FieldOperation> list = (List<FieldOperation>) event.getList();
        int actualListIndex = event.getActualListIndex();

        // Success needs all three conditions: the success flag, HTTP 200 and a non-null result.
        // The item is then marked PHOTOS_NOT_SYNCED and saved.
        if (event.isSuccess() && event.getStatusCode() == HttpURLConnection.HTTP_OK && event.getResult() != null) {

            SyncLogs.log(R.string.cancel_job_succeed, list.get(actualListIndex - 1).getApiId(), false);
            list.get(actualListIndex - 1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
            list.get(actualListIndex - 1).save();

            //STATS
            Sync.JOBS_SYNC_WITH_SUCCESS += 1;

        } else if (event.getStatusCode() == HttpURLConnection.HTTP_GONE && event.getError() != null && event.getError().getMessage() != null) {

            // For HTTP 410, the upper-cased error message is compared with the error code names.
            // "Cancelled by this user" marks the item as on success, "cancelled by another user"
            // deletes it locally, and any other message leaves it as it is.
            if (event.getError().getMessage().toUpperCase().equals(ErrorCodes.FIELD_OPERATION_CANCELED_BY_USER.toString())) {
                SyncLogs.log(R.string.cancel_job_already_canceled_by_user, list.get(actualListIndex - 1).getApiId(), false);
                list.get(actualListIndex - 1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
                list.get(actualListIndex - 1).save();
            } else if (event.getError().getMessage().toUpperCase().equals(ErrorCodes.FIELD_OPERATION_CANCELED_BY_OTHER_USER.toString())) {
                SyncLogs.log(R.string.cancel_job_already_canceled_by_other_user, list.get(actualListIndex - 1).getApiId(), false);
                list.get(actualListIndex - 1).delete();
            }

            // Every 410 reply still logs an error and counts toward JOBS_SYNC_WITH_ERROR, even
            // when the item was marked or deleted above.
            SyncLogs.log(R.string.cancel_job_error, list.get(actualListIndex - 1).getApiId() + Utils.parseApiErrors(event), true);

            //STATS
            Sync.JOBS_SYNC_WITH_ERROR += 1;

        } else {

            // Any other status, or a 410 without an error message, leaves the item's sync state
            // unchanged.
            SyncLogs.log(R.string.cancel_job_error, list.get(actualListIndex - 1).getApiId() + Utils.parseApiErrors(event), true);


            //STATS
            Sync.JOBS_SYNC_WITH_ERROR += 1;
        }

        // A failed item does not stop the chain. With three items, the event carrying 2 sends item
        // 2 with count 3, and the event carrying 3 ends this step.
        if (actualListIndex < list.size()) {
            SyncLogs.log(R.string.cancel_job_starting, list.get(actualListIndex).getApiId(), false);

            LynxApp.getJobManager().addJobInBackground(
                    new CancelJobRequest(
                            list.get(actualListIndex).getApiId(),
                            LocalToApiMappers.fromEntityCancel(list.get(actualListIndex)),
                            list,
                            actualListIndex + 1));
        } else {
            SyncLogs.log(R.string.cancel_job_finish, false);
            Sync.next();
        }
    }
}
