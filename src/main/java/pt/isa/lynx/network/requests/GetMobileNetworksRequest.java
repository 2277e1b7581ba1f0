/*
 * Requests the mobile networks in a high-priority, network-bound job grouped as "mobilenetworks".
 * doBackgroundJob keeps either the service Response or the one carried by a RetrofitError.
 * onJobPostResult decodes a success body into MobileNetwork[] or an error body into Error and
 * posts a GetMobileNetworksEvent, using code 500 when there is no response.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetMobileNetworksEvent;
import pt.isa.lynx.network.models.MobileNetwork;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMobileNetworksRequest extends BaseNetworkJob {
    public GetMobileNetworksRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("mobilenetworks"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getMobileNetworks();
        } catch(RetrofitError retrofitError) {
            // Null after a network failure, because no HTTP response was received; onJobPostResult
            // then posts a failure event with the default code.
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
        MobileNetwork[] mobileNetworks = null;

        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                // Gson builds one MobileNetwork per array element, filling fields whose names
                // match the JSON keys.
                mobileNetworks = gson.fromJson(responseAsString, MobileNetwork[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMobileNetworksEvent(isSuccess, code, error, mobileNetworks));
    }
}
