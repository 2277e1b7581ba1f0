/*
 * Requests the material types in a high-priority, network-bound job grouped as "materialTypes".
 * doBackgroundJob returns the service Response or the one attached to a RetrofitError.
 * onJobPostResult reads the status, decodes a success body into MaterialType[] or an error body
 * into Error, and posts a GetMaterialTypesEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetMaterialTypesEvent;
import pt.isa.lynx.network.models.MaterialType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMaterialTypesRequest extends BaseNetworkJob {

    public GetMaterialTypesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("materialTypes"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getMaterialsTypes();
        } catch(RetrofitError retrofitError) {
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
        MaterialType[] types = null;

        if(response != null) {
            // Setting isSuccess before code has no effect on the result, since both only read the
            // response.
            isSuccess = isResponseSuccess(response);
            code = response.getStatus();

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                // The body must be a JSON array; Gson fills one MaterialType per element, matching
                // JSON keys to field names.
                types = gson.fromJson(responseAsString, MaterialType[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMaterialTypesEvent(isSuccess, code, error, types));
    }
}
