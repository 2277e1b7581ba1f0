/*
 * Fetches field operation reasons, filtered by the active flag and the fixed type
 * FieldOperationStatus, and posts a GetMalfunctionsEvent. On 2xx it carries the parsed reason
 * array, and otherwise a parsed Error. Unlike the other requests here, failures while reading the
 * response are caught.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetMalfunctionsEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperationReason;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetFieldOperationReasonsRequest extends BaseNetworkJob {

    private final boolean mActive;

    public GetFieldOperationReasonsRequest(boolean active) {
        // No group is set, so the job queue does not run this job one after another with any
        // group.
        super(new Params(PRIORITY_HIGH).requireNetwork());
        this.mActive = active;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getFieldOperationReasons(mActive, "FieldOperationStatus");
        } catch (RetrofitError error) {
            // An HTTP error keeps its Response. A RetrofitError without one yields null.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        FieldOperationReason[] reasons = null;
        Error error = null;
        int status = 500;
        boolean success = false;


        if (response != null) {
            // Any exception, including a parse failure, is caught and printed. The event is still
            // posted, with success set to false.
            try {
                // Status is read first, so a 200 whose body fails to parse still reports status
                // 200, with success false and a null error.
                status = response.getStatus();
                success = isResponseSuccess(response);
                if (isResponseSuccess(response)) {
                    reasons = new Gson().fromJson(asString(response), FieldOperationReason[].class);
                } else
                    error = getRequestError(response);
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        }
        postEvent(new GetMalfunctionsEvent(success, status, error, reasons));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable in a RuntimeException and rethrows it rather than choosing whether
        // to rerun.
        throw new RuntimeException(throwable);
    }
}
