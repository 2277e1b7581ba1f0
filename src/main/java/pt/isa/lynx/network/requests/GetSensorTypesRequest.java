/*
 * Loads the sensor types as a high-priority job that needs the network and shares the
 * "sensorTypes" group, so such jobs run one after another. The background step returns the HTTP
 * response, or the one attached to a RetrofitError. The post-result step turns it into a
 * GetSensorTypeEvent holding either a parsed SensorType array or an Error.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetSensorTypeEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.SensorType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetSensorTypesRequest extends BaseNetworkJob {

    public GetSensorTypesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("sensorTypes"));
    }

    public void onAdded() {
    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getSensorTypes();
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        // When no response came back, the event goes out with these defaults: status 500, not
        // successful, no error and no list.
        int statusCode = 500;
        boolean success = false;
        SensorType[] sensorTypeList = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();

                sensorTypeList = gson.fromJson(asString(response), SensorType[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetSensorTypeEvent(success, statusCode, error, sensorTypeList));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }

}
