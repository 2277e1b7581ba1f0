/*
 * Fetches the unit status entries in a network-requiring job grouped under "unitstatus", so only
 * one such job runs at a time. The response of the service call, or the one recovered from a
 * RetrofitError, is handed to onJobPostResult. That method posts a GetUnitStatusEvent holding a
 * UnitStatus array on success or an Error on failure.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetUnitStatusEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitStatus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUnitStatusRequest extends BaseNetworkJob {

    public GetUnitStatusRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("unitstatus"));
    }

    public void onAdded() {
    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getUnitStatus();
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        int statusCode = 500;
        boolean success = false;
        UnitStatus[] unitStatus = null;

        // A null response skips parsing, so the event reports status 500, no success, and a null
        // error and array.
        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();

                unitStatus = gson.fromJson(asString(response), UnitStatus[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUnitStatusEvent(success, statusCode, error, unitStatus));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
