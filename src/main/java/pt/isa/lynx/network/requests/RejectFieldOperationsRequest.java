/*
 * Rejects one field operation on the server as a high-priority job that needs network, then
 * reports the outcome in a RejectFieldOperationsEvent. doBackgroundJob wraps the stored job id in
 * a one-element list for the reject endpoint. onJobPostResult turns a Response into the event and
 * passes along the list and index given to the constructor unchanged, so a listener can carry on
 * from nextIndex.
 */
package pt.isa.lynx.network.requests;

import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.network.events.RejectFieldOperationsEvent;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Network call rejecting a single field operation, identified by its job id.
 */
public class RejectFieldOperationsRequest extends BaseNetworkJob {

    /**
     * Not sent to the server; only mId goes out, and this list and nextIndex are handed back
     * unchanged in the event.
     */
    private final List<FieldOperation> fieldOperations;
    private final int nextIndex;
    private final int mId;

    public RejectFieldOperationsRequest(int jobId, List<FieldOperation> fieldOperations, int nextIndex) {
        super(new Params(PRIORITY_HIGH).requireNetwork());
        this.fieldOperations = fieldOperations;
        this.nextIndex = nextIndex;
        this.mId = jobId;
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try {
            List<Integer> jobIdList = new ArrayList<>();
            jobIdList.add(mId);
            response = sService.rejectFieldOperations(jobIdList);
        } catch (RetrofitError e) {
            // On a RetrofitError the error's own response is returned instead, so HTTP error
            // statuses still reach the event; it is null when no HTTP response arrived at all.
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

        // These defaults stand when response is null, so the event then reports status 500,
        // failure, an empty reason and no error.
        int statuscode = 500;
        boolean resultSuccess = false;
        String reason = "";
        pt.isa.lynx.network.models.Error error = null;
        if (response != null) {
            statuscode = response.getStatus();
            resultSuccess = isResponseSuccess(response);
            reason = response.getReason();
            if (!isResponseSuccess(response)) {
                error = getRequestError(response);
            }
        }

        postEvent(new RejectFieldOperationsEvent(resultSuccess, statuscode, reason, error, fieldOperations, nextIndex));

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is rethrown wrapped in a RuntimeException rather than answered with true
        // or false.
        throw new RuntimeException(throwable);
    }
}
