/*
 * Calls the service's getUserMe endpoint as a network-requiring job of the "users" group and
 * reports the outcome as a GetUserEvent. The background step returns the response, using the one
 * inside a RetrofitError on failure. The result step parses a successful body into a User or
 * extracts an Error.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetUserEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.User;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUserMeRequest extends BaseNetworkJob {

    public GetUserMeRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("users"));
    }

    public void onAdded() {

    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getUserMe();
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }

        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        boolean success = false;
        int statusCode = 500;
        User user = null;

        if (response != null) {
            // Computed once and reused to pick the branch below; with a null response it stays
            // false and statusCode stays 500.
            success = isResponseSuccess(response);
            statusCode = response.getStatus();

            if (success) {
                Gson gson = new Gson();
                user = gson.fromJson(asString(response), User.class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUserEvent(success, statusCode, error, user));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }

}
