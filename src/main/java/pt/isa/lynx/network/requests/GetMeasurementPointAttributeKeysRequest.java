/*
 * Requests the measurement point attribute keys in a high-priority, network-bound job grouped as
 * "measurementPointAttributeKeys". doBackgroundJob calls the service with a fixed argument and
 * keeps the Response from a RetrofitError if the call throws. onJobPostResult decodes a success
 * body into MeasurementPointAttributeKey[] or an error body into Error and posts a
 * GetMeasurementPointAttributeKeysEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetMeasurementPointAttributeKeysEvent;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMeasurementPointAttributeKeysRequest extends BaseNetworkJob {

    public GetMeasurementPointAttributeKeysRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("measurementPointAttributeKeys"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            // The argument is the constant "KeyType", so every instance of this job sends the same
            // request.
            response = sService.getMeasurementPointAttributeKeys("KeyType");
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
        MeasurementPointAttributeKey[] keyList = null;

        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                // A non-array body makes fromJson throw; nothing here catches it, so no event
                // would be posted in that case.
                keyList = gson.fromJson(responseAsString, MeasurementPointAttributeKey[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMeasurementPointAttributeKeysEvent(isSuccess, code, error, keyList));
    }
}
