/*
 * Uploads locally closed field operations to the server one item at a time, as one step of the
 * sync sequence. start() fetches the pending list and queues a request for its first entry. Each
 * CloseJobEvent then returns to callback(), which settles the entry just sent and queues the
 * following one. The list and the number of entries sent so far are carried by every request and
 * event, so nothing is stored here between calls except the shared Sync statistics. An empty or
 * finished list hands control to Sync.next().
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
import pt.isa.lynx.network.events.CloseJobEvent;
import pt.isa.lynx.network.requests.CloseJobRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class CloseJob {

    /**
     * If no user is logged in, this returns silently and Sync.next() is not called from here.
     */
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.close_job_checking, false);

        final List<FieldOperation> list = SessionsManager.LOCAL_STORAGE_LOGGED_USER.getJobsClosedPendingSync();

        // When there is nothing to close, the step ends at once and the sequence continues.
        if (list != null && list.size() > 0) {
            Context context = SyncLogs.getContext();

            if (context != null) {
                // The count picks the plural form and is also substituted into the message text.
                SyncLogs.log(context.getResources().getQuantityString(R.plurals.close_job_uploading, list.size(), list.size()), false);
            }

            SyncLogs.log(R.string.close_job_starting, list.get(0).getApiId(), false);

            // Passing 1 marks that one entry has been sent. callback then works on index 0, and
            // later events carry 2, 3 and so on up to list.size().
            LynxApp.getJobManager().addJobInBackground(
                    new CloseJobRequest(
                            list.get(0).getApiId(),
                            LocalToApiMappers.fromEntityClose(list.get(0)),
                            list,
                            1));

        } else {
            SyncLogs.log(R.string.close_job_no_jobs_to_sync, false);
            Sync.next();
        }
    }

    public static synchronized void callback(CloseJobEvent event) {

        final List<FieldOperation> list = (List<FieldOperation>) event.getList();
        int actualListIndex = event.getActualListIndex();

        // Only the success flag together with HTTP 200 and a non-null result counts as a
        // successful close. The entry then moves to PHOTOS_NOT_SYNCED.
        if (event.isSuccess() && event.getStatusCode() == HttpURLConnection.HTTP_OK && event.getResult() != null) {

            SyncLogs.log(R.string.close_job_succeed, list.get(actualListIndex - 1).getApiId(), false);
            list.get(actualListIndex - 1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
            list.get(actualListIndex - 1).save();

            //STATS
            Sync.JOBS_SYNC_WITH_SUCCESS += 1;

        } else if (event.getStatusCode() == HttpURLConnection.HTTP_GONE && event.getError() != null && event.getError().getMessage() != null) {

            // On HTTP 410, the upper-cased message decides what happens. A close already done by
            // this user is treated as a success locally, a close by another user deletes the
            // entry, and other messages touch nothing.
            if (event.getError().getMessage().toUpperCase().equals(ErrorCodes.FIELD_OPERATION_CLOSED_BY_USER.toString())) {
                SyncLogs.log(R.string.close_job_already_closed_by_user, list.get(actualListIndex - 1).getApiId(), false);
                list.get(actualListIndex - 1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
                list.get(actualListIndex - 1).save();
            } else if (event.getError().getMessage().toUpperCase().equals(ErrorCodes.FIELD_OPERATION_CLOSED_BY_OTHER_USER.toString())) {
                SyncLogs.log(R.string.close_job_already_closed_by_other_user, list.get(actualListIndex - 1).getApiId(), false);
                list.get(actualListIndex - 1).delete();
            }

            // Unlike the cancel step, the error text here is built by parseCloseApiErrors, which
            // also receives the entry's api id and the log context. Every 410 is still counted as
            // an error.
            SyncLogs.log(R.string.close_job_error, list.get(actualListIndex - 1).getApiId() + Utils.parseCloseApiErrors(event, list.get(actualListIndex - 1).getApiId(), SyncLogs.getContext()), true);

            //STATS
            Sync.JOBS_SYNC_WITH_ERROR += 1;

        } else {

            // All remaining failures keep the entry's state as it is and only log and count the
            // error.
            SyncLogs.log(R.string.close_job_error, list.get(actualListIndex - 1).getApiId() + Utils.parseCloseApiErrors(event, list.get(actualListIndex - 1).getApiId(), SyncLogs.getContext()), true);


            //STATS
            Sync.JOBS_SYNC_WITH_ERROR += 1;
        }

        // The chain continues past failures. Once the count equals list.size(), every entry has
        // been answered and the step finishes.
        if (actualListIndex < list.size()) {
            SyncLogs.log(R.string.close_job_starting, list.get(actualListIndex).getApiId(), false);

            LynxApp.getJobManager().addJobInBackground(
                    new CloseJobRequest(
                            list.get(actualListIndex).getApiId(),
                            LocalToApiMappers.fromEntityClose(list.get(actualListIndex)),
                            list,
                            actualListIndex + 1));
        } else {
            SyncLogs.log(R.string.close_job_finish, false);
            Sync.next();
        }
    }
}
