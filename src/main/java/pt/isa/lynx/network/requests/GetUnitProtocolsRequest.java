/*
 * Fetches the unit protocols as a job that runs only with network access and, through the
 * "unitprotocols" group, one at a time with its peers. doBackgroundJob yields the HTTP response
 * even when Retrofit throws, by taking it from the error. onJobPostResult parses a success body
 * into a UnitProtocol array or builds an Error from a failed one, then posts a
 * GetUnitProtocolsEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetUnitProtocolsEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitProtocol;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUnitProtocolsRequest extends BaseNetworkJob {

    public GetUnitProtocolsRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("unitprotocols"));
    }

    public void onAdded() {
    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getUnitProtocols();
        } catch (RetrofitError exception) {
            // May be null when the call failed before any HTTP response arrived, for example
            // without connectivity.
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        int statusCode = 500;
        boolean success = false;
        UnitProtocol[] unitProtocols = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();

                unitProtocols = gson.fromJson(asString(response), UnitProtocol[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUnitProtocolsEvent(success, statusCode, error, unitProtocols));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
