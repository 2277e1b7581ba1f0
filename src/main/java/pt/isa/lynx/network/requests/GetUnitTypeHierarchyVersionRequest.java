/*
 * Asks the service for the unit type hierarchy version as a high-priority job needing the network,
 * grouped under "unittypehierarchyversion" so such jobs run in sequence. The response from the
 * call, or the one carried by a RetrofitError, is parsed in onJobPostResult. On success it becomes
 * a single HierarchyVersion object, otherwise an Error, and the result is posted in a
 * GetUnitTypeHierarchyVersionEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetUnitTypeHierarchyVersionEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.HierarchyVersion;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUnitTypeHierarchyVersionRequest extends BaseNetworkJob {

    public GetUnitTypeHierarchyVersionRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("unittypehierarchyversion"));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getHierarchyVersion();
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        // Kept when no response exists, so the event then carries status 500, failure and no
        // version or error.
        int statusCode = 500;
        boolean success = false;
        HierarchyVersion hierarchyVersion = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                final Gson gson = new Gson();

                hierarchyVersion = gson.fromJson(asString(response), HierarchyVersion.class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUnitTypeHierarchyVersionEvent(success, statusCode, error, hierarchyVersion));
    }


    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
