/*
 * Fetches the available device types and posts a GetDeviceTypesEvent. On 2xx it carries the parsed
 * DeviceType array, and otherwise a parsed Error. No reason string is reported.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetDeviceTypesEvent;
import pt.isa.lynx.network.models.DeviceType;
import pt.isa.lynx.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDeviceTypesRequest extends BaseNetworkJob {

    public GetDeviceTypesRequest() {
        // Jobs sharing the deviceTypes group run one at a time in the job queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("deviceTypes"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getDeviceTypes();
        } catch (RetrofitError error) {
            // An HTTP error keeps its Response. A RetrofitError without one leaves null.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        Error error = null;
        // When response is null these stay as they are: status 500, success false, and no error or
        // types.
        int status = 500;
        boolean success = false;
        DeviceType[] deviceTypes = null;


        if (response != null) {
            status = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                deviceTypes = new Gson().fromJson(asString(response), DeviceType[].class);
            } else
                error = getRequestError(response);
        }

        postEvent(new GetDeviceTypesEvent(success, status, error, deviceTypes));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable in a RuntimeException and throws it instead of returning a rerun
        // decision.
        throw new RuntimeException(throwable);
    }
}
