/*
 * Uploads, one request at a time, every field operation the logged user has rejected but not yet
 * synced. start queues the request for the first item. Each answer reaches callback, which records
 * the outcome and queues the next item, so the list and a position travel through request and
 * event rather than living in a field. When the list is exhausted, or empty from the start,
 * control passes to Sync.next.
 */
package pt.isa.lynx.activities.syncManager.calls;

import android.content.Context;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.RejectFieldOperationsEvent;
import pt.isa.lynx.network.requests.RejectFieldOperationsRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;
import java.net.HttpURLConnection;

public abstract class RejectJob {
    /**
     * Requires SessionsManager.LOCAL_STORAGE_LOGGED_USER to be set, since it is read without a
     * null check.
     */
    public synchronized static  void start(){

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.reject_job_checking,false);
        final List<FieldOperation> fieldOperationsToChangeStatus = SessionsManager.LOCAL_STORAGE_LOGGED_USER.getJobsRejectedPendingSync();
        if (fieldOperationsToChangeStatus != null && fieldOperationsToChangeStatus.size() > 0) {

            // Show toast text
            Context context = SyncLogs.getContext();
            // Plural resources need a Context; without one the count message is skipped and the
            // upload still starts.
            if (context != null) {
                final String TOAST_TEXT = context.getResources().getQuantityString(R.plurals.reject_job_uploading,
                        fieldOperationsToChangeStatus.size(), fieldOperationsToChangeStatus.size());
                SyncLogs.log(TOAST_TEXT,false);
            }

            // Position 1 with the first item means next to process. Example with three items:
            // callbacks get 1, 2, 3, each reports item index-1, and at 3 the list is exhausted.
            SyncLogs.log(R.string.reject_job_starting,fieldOperationsToChangeStatus.get(0).getApiId(),false);

            // the index passed on is the position of the next field operation to process
            LynxApp.getJobManager().addJobInBackground(new RejectFieldOperationsRequest(fieldOperationsToChangeStatus.get(0).getApiId(), fieldOperationsToChangeStatus, 1));
        } else {
            SyncLogs.log(R.string.reject_job_no_jobs_to_sync,false);
            Sync.next();
        }
    }

    public synchronized static  void callback(RejectFieldOperationsEvent event){
        // Get job and select actual index from event. We should call request with next index and pass it to the callback
        final List<FieldOperation> fieldOperationsToChangeStatus = (List<FieldOperation>) event.getList();
        final int actualIndex = event.getActualListIndex();

        // Only success with HTTP 204 counts as rejected; the item then moves to PHOTOS_NOT_SYNCED
        // and is saved.
        if (event.isSuccess() && event.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
            SyncLogs.log(R.string.reject_job_succeed,fieldOperationsToChangeStatus.get(actualIndex-1).getApiId(),false);
            fieldOperationsToChangeStatus.get(actualIndex-1).setSyncState(SyncState.PHOTOS_NOT_SYNCED);
            fieldOperationsToChangeStatus.get(actualIndex-1).save();
            Sync.JOBS_SYNC_WITH_SUCCESS++;
        } else {
            // A failure is counted but does not stop the sync; processing continues with the next
            // item.
            SyncLogs.log(R.string.reject_job_error,fieldOperationsToChangeStatus.get(actualIndex-1).getApiId() + Utils.parseApiErrors(event),true);
            Sync.JOBS_SYNC_WITH_ERROR++;
        }

        // Verify if there has more field Operations to start
        if (actualIndex < fieldOperationsToChangeStatus.size()) {
            SyncLogs.log(R.string.reject_job_starting,fieldOperationsToChangeStatus.get(actualIndex).getApiId(),false);
            // If has more fieldOperations to process, start new request
            LynxApp.getJobManager().addJobInBackground(new RejectFieldOperationsRequest(fieldOperationsToChangeStatus.get(actualIndex).getApiId(), fieldOperationsToChangeStatus, actualIndex+1));

        } else {
            SyncLogs.log(R.string.reject_job_finish,false);
            Sync.next();
        }
    }
}
