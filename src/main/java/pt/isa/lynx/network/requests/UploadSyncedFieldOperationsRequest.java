/*
 * Tells the server that a list of field operation ids has been synced, as a high-priority job that
 * needs network. It then posts an UploadSyncedFieldOperationsEvent carrying the same id list, so
 * the receiver knows which operations the result covers.
 */
package pt.isa.lynx.network.requests;

import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.lynx.network.events.UploadSyncedFieldOperationsEvent;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Used to report the given FieldOperations as synced to the server.
 */
public class UploadSyncedFieldOperationsRequest extends BaseNetworkJob {

    private final List<Integer> fieldOperationsIds;

    public UploadSyncedFieldOperationsRequest(List<Integer> fieldOperationsIds) {
        super(new Params(PRIORITY_HIGH).requireNetwork());
        // The list is kept by reference, so any change the caller makes to it before the job runs
        // changes what is sent and what the event reports.
        this.fieldOperationsIds = fieldOperationsIds;
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try {
            // All ids go out in one request body; an HTTP error status still returns its response,
            // while a failure with no response returns null.
            response = sService.fieldOperationsSynced(fieldOperationsIds);
        } catch (RetrofitError e) {
            response = e.getResponse();
        }

        return response;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onPreRunning() {

    }

    @Override
    public void onJobPostResult(Response response) {

        // Without a response the event reports status 500, failure and no error.
        int statuscode = 500;
        boolean resultSuccess = false;
        pt.isa.lynx.network.models.Error error = null;
        if (response != null) {
            statuscode = response.getStatus();
            resultSuccess = isResponseSuccess(response);
            if (!isResponseSuccess(response)) {
                error = getRequestError(response);
            }
        }

        postEvent(new UploadSyncedFieldOperationsEvent(resultSuccess, statuscode, error, fieldOperationsIds));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is rethrown wrapped in a RuntimeException rather than answered with true
        // or false.
        throw new RuntimeException(throwable);
    }
}
