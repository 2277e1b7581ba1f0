/*
 * Requests the key types in a high-priority job that needs the network and runs in the "keyTypes"
 * group. doBackgroundJob falls back to the Response inside a RetrofitError. onJobPostResult maps a
 * success body to KeyType[] or an error body to Error and posts a GetKeyTypesEvent carrying the
 * status code.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetKeyTypesEvent;
import pt.isa.lynx.network.models.KeyType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetKeyTypesRequest extends BaseNetworkJob {

    public GetKeyTypesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("keyTypes"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getKeyTypes();
        } catch(RetrofitError retrofitError) {
            // For an HTTP error status this is the server's response; for a network failure there
            // is none and null is returned, which onJobPostResult reports as code 500.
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
        KeyType[] keyTypes = null;

        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            // No exception is caught here, so if asString or gson.fromJson throws, for example on
            // a malformed body, the method exits before postEvent and no GetKeyTypesEvent is
            // posted.
            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                keyTypes = gson.fromJson(responseAsString, KeyType[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetKeyTypesEvent(isSuccess, code, error, keyTypes));
    }
}
