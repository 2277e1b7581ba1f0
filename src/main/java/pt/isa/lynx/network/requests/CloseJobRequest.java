/*
 * Sends the given field operation under the given id through the service's closeJob call and posts
 * a CloseJobEvent. On 2xx the event carries the returned field operation, and otherwise a parsed
 * Error. The local job list and next index are passed through untouched.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.lynx.network.events.CloseJobEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperation;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CloseJobRequest extends BaseNetworkJob {

    private final int mId;
    private final pt.isa.lynx.network.models.FieldOperation mJob;
    private final List<pt.isa.lynx.localstorage.models.FieldOperation> jobList;
    private final int nextIndex;

    public CloseJobRequest(int id, pt.isa.lynx.network.models.FieldOperation job, List<pt.isa.lynx.localstorage.models.FieldOperation> jobList, int nextIndex) {
        // The job queue runs jobs that share the fieldOperations group one at a time.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("fieldOperations"));
        this.mJob = job;
        this.jobList = jobList;
        this.nextIndex = nextIndex;
        this.mId = id;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.closeJob(mId, mJob);
        } catch (RetrofitError error) {
            // HTTP errors keep their Response. A RetrofitError that has none, such as a network
            // failure, yields null.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        FieldOperation fieldOperation = null;
        Error error = null;
        // When there is no response, the event reports status 500, success false, an empty reason
        // and null payloads.
        int status = 500;
        boolean success = false;
        String reason = "";

        if (response != null) {
            status = response.getStatus();
            success = isResponseSuccess(response);
            reason = response.getReason();
            if (isResponseSuccess(response)) {
                // Parsed only on 2xx, so fieldOperation and error are never both set.
                fieldOperation = new Gson().fromJson(asString(response), FieldOperation.class);
            } else
                error = getRequestError(response);
        }

        postEvent(new CloseJobEvent(success, status, reason, error, fieldOperation, jobList, nextIndex));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Rethrows the throwable wrapped in a RuntimeException rather than returning a rerun
        // decision.
        throw new RuntimeException(throwable);
    }
}
