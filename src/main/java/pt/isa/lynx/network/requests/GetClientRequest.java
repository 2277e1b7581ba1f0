/*
 * Fetches one customer by id and posts a GetClientEvent. On 2xx the event carries the parsed
 * server customer, and otherwise a parsed Error. The local customer list and next index it was
 * built with are handed back unchanged.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.lynx.localstorage.models.Customer;
import pt.isa.lynx.network.events.GetClientEvent;
import pt.isa.lynx.network.models.Error;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetClientRequest extends BaseNetworkJob {

    private final int clientId;
    private final List<Customer> clientList;
    private final int nextIndex;

    public GetClientRequest(int id, List<Customer> clientList, int nextIndex) {
        // Jobs in the client group are run one at a time by the job queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("client"));
        this.clientId = id;
        this.clientList = clientList;
        this.nextIndex = nextIndex;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getClient(clientId);
        } catch (RetrofitError error) {
            // An HTTP error response is kept. A RetrofitError carrying no response gives null.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        pt.isa.lynx.network.models.Customer customer = null;
        Error error = null;
        // These defaults stand when response is null: status 500, success false, an empty reason,
        // no customer and no error.
        int status = 500;
        boolean success = false;
        String reason = "";

        if (response != null) {
            status = response.getStatus();
            success = isResponseSuccess(response);
            reason = response.getReason();
            if (isResponseSuccess(response)) {
                // This is the network Customer model, not the localstorage Customer held in
                // clientList.
                customer = new Gson().fromJson(asString(response), pt.isa.lynx.network.models.Customer.class);
            } else
                error = getRequestError(response);
        }

        postEvent(new GetClientEvent(success, status, reason, error, customer, clientList, nextIndex));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable in a RuntimeException and throws it, instead of returning a rerun
        // decision.
        throw new RuntimeException(throwable);
    }
}
