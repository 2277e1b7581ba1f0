/*
 * Sends a cancel payload for one field operation id through the service's cancelJob call and posts
 * a CancelJobEvent. On a 2xx response the event carries the returned field operation, and
 * otherwise a parsed Error. The job list and next index are only carried into the event.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.network.events.CancelJobEvent;
import pt.isa.lynx.network.models.CancelFieldOperation;
import pt.isa.lynx.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CancelJobRequest extends BaseNetworkJob {

    private final int mId;
    private final CancelFieldOperation cancelFieldOperation;
    private final List<FieldOperation> jobList;
    private final int nextIndex;

    public CancelJobRequest(int id, CancelFieldOperation fieldOperation, List<FieldOperation> jobList, int nextIndex) {
        // No group is set, unlike CloseJobRequest, so this job is not serialized with the
        // fieldOperations group.
        super(new Params(PRIORITY_HIGH).requireNetwork());
        this.cancelFieldOperation = fieldOperation;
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
            response = sService.cancelJob(mId, cancelFieldOperation);
        } catch (RetrofitError error) {
            // An HTTP error still yields its Response here. A RetrofitError without one, such as a
            // network failure, leaves response null.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        pt.isa.lynx.network.models.FieldOperation fieldOperation = null;
        Error error = null;
        // Defaults used when response is null: status 500, success false, an empty reason and no
        // error.
        int status = 500;
        boolean success = false;
        String reason = "";

        if (response != null) {
            status = response.getStatus();
            success = isResponseSuccess(response);
            reason = response.getReason();
            if (isResponseSuccess(response)) {
                fieldOperation = new Gson().fromJson(asString(response), pt.isa.lynx.network.models.FieldOperation.class);
            } else
                error = getRequestError(response);
        }

        postEvent(new CancelJobEvent(success, status, reason, error, fieldOperation, jobList, nextIndex));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable and rethrows it instead of answering whether to rerun.
        throw new RuntimeException(throwable);
    }
}
