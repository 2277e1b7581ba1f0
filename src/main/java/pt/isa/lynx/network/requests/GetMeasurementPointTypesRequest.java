/*
 * Requests the measurement point types in a high-priority, network-bound job grouped as
 * "measurementpointtypes". doBackgroundJob keeps the Response attached to a RetrofitError when the
 * call throws. onJobPostResult decodes a success body into the network model
 * MeasurementPointType[] or an error body into Error and posts a GetMeasurementPointTypesEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetMeasurementPointTypesEvent;
import pt.isa.lynx.network.models.MeasurementPointType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMeasurementPointTypesRequest extends BaseNetworkJob {

    public GetMeasurementPointTypesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("measurementpointtypes"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getMeasurementPointTypes();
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
        // This is the network model type, not the localstorage MeasurementPointType that
        // GetMeasurementPointTypeMeasurementPointAttributeKeyRequest carries.
        MeasurementPointType[] mpTypes = null;

        // With no response the defaults stand: code 500, isSuccess false, and both error and
        // mpTypes null.
        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                mpTypes = gson.fromJson(responseAsString, MeasurementPointType[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMeasurementPointTypesEvent(isSuccess, code, error, mpTypes));
    }
}
