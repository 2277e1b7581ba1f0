/*
 * Requests the input types in a high-priority, network-bound job grouped as "inputTypes". The
 * background step keeps either the service Response or the one carried by a RetrofitError. The
 * result step decodes a success body into InputType[], or an error body through getRequestError,
 * and posts a GetInputTypesEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetInputTypesEvent;
import pt.isa.lynx.network.models.InputType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetInputTypesRequest extends BaseNetworkJob {
    public GetInputTypesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("inputTypes"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getInputTypes();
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
        int code = 500;
        boolean isSuccess = false;
        pt.isa.lynx.network.models.Error error = null;
        InputType[] inputTypes = null;

        // A null response, such as a RetrofitError raised by a network failure, posts an event
        // with code 500, isSuccess false, and both error and inputTypes null.
        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            // Only a success status is decoded as InputType[]; any other status goes to
            // getRequestError, so for a non-null response at most one of inputTypes and error is
            // set.
            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                inputTypes = gson.fromJson(responseAsString, InputType[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetInputTypesEvent(isSuccess, code, error, inputTypes));
    }
}
