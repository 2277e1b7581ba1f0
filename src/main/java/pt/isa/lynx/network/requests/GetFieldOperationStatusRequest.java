/*
 * Fetches the field operation statuses in a high-priority job that waits for a network connection.
 * doBackgroundJob calls the service and, when Retrofit throws a RetrofitError, keeps the Response
 * attached to that error instead; for a network failure that Response is null. onJobPostResult
 * turns the Response into a GetFieldOperationStatusEvent holding the success flag, status code,
 * parsed error and decoded statuses, and posts it even when reading or parsing fails.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetFieldOperationStatusEvent;
import pt.isa.lynx.network.models.FieldOperationStatus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetFieldOperationStatusRequest extends BaseNetworkJob {

    public GetFieldOperationStatusRequest() {
        // Unlike its sibling requests, this one sets no groupBy, so these jobs are not placed in a
        // shared group that the queue runs one at a time.
        super(new Params(PRIORITY_HIGH).requireNetwork());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getFieldOperationStatus();
        } catch(RetrofitError retrofitError) {
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }

    @Override
    public void onPreRunning() {

    }

    @Override
    public void onJobPostResult(Response response) {
        // Stays 500, with isSuccess false, when response is null, so a call that produced no
        // response still posts an event reporting failure.
        int code = 500;
        boolean isSuccess = false;
        pt.isa.lynx.network.models.Error error = null;
        FieldOperationStatus[] statuses = null;

        // Any read or parse failure is swallowed so the event is still posted. For example, a
        // malformed 200 body gives code 200, isSuccess false and null statuses.
        try {
            if(response != null) {
                code = response.getStatus();
                isSuccess = isResponseSuccess(response);

                if(isResponseSuccess(response)) {
                    Gson gson = new Gson();
                    String responseAsString = asString(response);
                    statuses = gson.fromJson(responseAsString, FieldOperationStatus[].class);
                } else {
                    error = getRequestError(response);
                }
            }
        } catch(Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        postEvent(new GetFieldOperationStatusEvent(isSuccess, code, error, statuses));
    }
}
