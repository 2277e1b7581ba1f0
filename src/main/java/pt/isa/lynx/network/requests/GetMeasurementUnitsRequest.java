/*
 * Requests the measurement units in a high-priority job that needs the network and is grouped as
 * "measurementunits". doBackgroundJob returns the service Response, or the one attached to a
 * RetrofitError. onJobPostResult turns a success body into MeasurementUnit[] or an error body into
 * Error and posts a GetMeasurementUnitsEvent with the status code.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetMeasurementUnitsEvent;
import pt.isa.lynx.network.models.MeasurementUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMeasurementUnitsRequest extends BaseNetworkJob {

    public GetMeasurementUnitsRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("measurementunits"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getMeasurementUnits();
        } catch(RetrofitError retrofitError) {
            response = retrofitError.getResponse();
        }
        return response;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Never returns a retry decision: it rethrows the throwable wrapped in an unchecked
        // RuntimeException.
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
        MeasurementUnit[] measurementUnits = null;

        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            // A success body is parsed as a JSON array; any other status is read as an error and
            // leaves measurementUnits null.
            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                measurementUnits = gson.fromJson(responseAsString, MeasurementUnit[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMeasurementUnitsEvent(isSuccess, code, error, measurementUnits));
    }
}
