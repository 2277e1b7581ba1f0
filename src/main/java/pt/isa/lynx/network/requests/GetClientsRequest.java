/*
 * Fetches the full customer list and posts a GetClientsEvent. On 2xx the event carries the parsed
 * Customer array, and otherwise a parsed Error. No reason string is reported.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetClientsEvent;
import pt.isa.lynx.network.models.Customer;
import pt.isa.lynx.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetClientsRequest extends BaseNetworkJob {

    public GetClientsRequest() {
        // Jobs in the clients group run one at a time in the job queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("clients"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getClients();
        } catch (RetrofitError error) {
            // A RetrofitError with no response, such as a network failure, yields null.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        Error error = null;
        // A null response leaves status 500, success false and both payloads null.
        int status = 500;
        boolean success = false;
        Customer[] customers = null;

        if (response != null) {
            status = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                customers = new Gson().fromJson(asString(response), Customer[].class);
            } else
                error = getRequestError(response);
        }

        postEvent(new GetClientsEvent(success, status, error, customers));
    }


    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Rethrows the throwable wrapped in a RuntimeException instead of returning a rerun
        // decision.
        throw new RuntimeException(throwable);
    }
}
