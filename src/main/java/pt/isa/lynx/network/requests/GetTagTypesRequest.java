/*
 * Loads the tag types as a network-dependent job in the "tagTypes" group, which makes such jobs
 * run one after another. The background call's response, including one taken from a RetrofitError,
 * is parsed into a TagType array on success or into an Error otherwise. The result is posted as a
 * GetTagTypesEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetTagTypesEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.TagType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetTagTypesRequest extends BaseNetworkJob {

    public GetTagTypesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("tagTypes"));
    }

    public void onAdded() {
    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            // The service gets the fixed argument "MeasurementUnit"; the constructor offers no way
            // to pass another.
            response = sService.getTagTypes("MeasurementUnit");
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        // Status 500 with no error and no list is what gets posted when no response was received.
        int statusCode = 500;
        boolean success = false;
        TagType[] tagTypeList = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();

                tagTypeList = gson.fromJson(asString(response), TagType[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetTagTypesEvent(success, statusCode, error, tagTypeList));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }

}
