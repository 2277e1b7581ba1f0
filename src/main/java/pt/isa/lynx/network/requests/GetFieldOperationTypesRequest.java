/*
 * Loads the field operation types in a high-priority job that needs the network. doBackgroundJob
 * returns the service Response, or the one carried by a RetrofitError. onJobPostResult decodes a
 * success body into FieldOperationType[] or an error body into an Error, then posts a
 * GetFieldOperationTypesEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetFieldOperationTypesEvent;
import pt.isa.lynx.network.models.FieldOperationType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetFieldOperationTypesRequest extends BaseNetworkJob {
    public GetFieldOperationTypesRequest() {
        // groupBy puts every instance in the "fieldOperationTypes" group, so the job queue runs
        // queued copies one after another, not in parallel.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("fieldOperationTypes"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getFieldOperationTypes();
        } catch(RetrofitError retrofitError) {
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Never returns a retry decision: it wraps the throwable in an unchecked RuntimeException
        // and throws it.
        throw new RuntimeException(throwable);
    }

    @Override
    public void onPreRunning() {

    }

    @Override
    public void onJobPostResult(Response response) {
        int code = 500;
        boolean isSuccess = false;
        pt.isa.lynx.network.models.Error error = null;
        FieldOperationType[] fieldOperationTypes = null;

        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                fieldOperationTypes = gson.fromJson(responseAsString, FieldOperationType[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetFieldOperationTypesEvent(isSuccess, code, error, fieldOperationTypes));
    }
}
