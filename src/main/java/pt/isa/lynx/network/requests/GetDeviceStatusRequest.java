/*
 * Fetches the device status list and posts a GetDeviceStatusEvent. On 2xx it carries the parsed
 * DeviceStatus array, and otherwise a parsed Error. Status and success are reported, but no reason
 * string.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetDeviceStatusEvent;
import pt.isa.lynx.network.models.DeviceStatus;
import pt.isa.lynx.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDeviceStatusRequest extends BaseNetworkJob {

    public GetDeviceStatusRequest() {
        // Jobs grouped under devicestatus run one at a time in the job queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("devicestatus"));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getDeviceStatus();
        } catch (RetrofitError error) {
            // A failed call still yields its HTTP response, or null if the RetrofitError has none.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        Error error = null;
        // Without a response, the event carries status 500, success false, and null error and
        // data.
        int status = 500;
        boolean success = false;
        DeviceStatus[] deviceStatus = null;

        if (response != null) {
            status = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                deviceStatus = new Gson().fromJson(asString(response), DeviceStatus[].class);
            } else
                error = getRequestError(response);
        }

        postEvent(new GetDeviceStatusEvent(success, status, error, deviceStatus));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable in a RuntimeException and rethrows it rather than deciding on a
        // rerun.
        throw new RuntimeException(throwable);
    }
}
