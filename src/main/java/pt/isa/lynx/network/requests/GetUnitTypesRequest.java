/*
 * Retrieves the unit types as a network-dependent job in the "unittypes" group, which runs such
 * jobs one after another. The response of the call, or the one a RetrofitError holds, becomes a
 * GetUnitTypesEvent. That event carries a parsed UnitType array when the call succeeded, or an
 * Error otherwise.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetUnitTypesEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUnitTypesRequest extends BaseNetworkJob {

    public GetUnitTypesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("unittypes"));
    }

    public void onAdded() {
    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            // The fixed argument "Protocol,ConfigurationTemplate" is sent with every request, so
            // both names reach the service each time.
            response = sService.getUnitTypes("Protocol,ConfigurationTemplate");
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        // If the response is null these remain, giving status 500 and a failed event with no data.
        int statusCode = 500;
        boolean success = false;
        UnitType[] unitTypeList = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();

                unitTypeList = gson.fromJson(asString(response), UnitType[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUnitTypesEvent(success, statusCode, error, unitTypeList));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }

}
