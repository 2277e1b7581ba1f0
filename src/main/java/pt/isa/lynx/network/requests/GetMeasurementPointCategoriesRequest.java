/*
 * Requests the measurement point categories in a high-priority job that needs the network and is
 * grouped as "measurementpointcategories". doBackgroundJob calls the service with a fixed argument
 * and, on a RetrofitError, uses that error's Response, which can be null. onJobPostResult decodes
 * MeasurementPointCategory[] or an Error and posts a GetMeasurementPointCategoriesEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetMeasurementPointCategoriesEvent;
import pt.isa.lynx.network.models.MeasurementPointCategory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMeasurementPointCategoriesRequest extends BaseNetworkJob {

    public GetMeasurementPointCategoriesRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("measurementpointcategories"));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            // The argument is the constant "MeasurementPointTypes"; every job of this class sends
            // it unchanged.
            response = sService.getMeasurementPointCategories("MeasurementPointTypes");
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
        MeasurementPointCategory[] categoryList = null;

        if(response != null) {
            // Read before the success check so that the event carries the real HTTP status on both
            // branches, for example 404 together with the parsed error.
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                categoryList = gson.fromJson(responseAsString, MeasurementPointCategory[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMeasurementPointCategoriesEvent(isSuccess, code, error, categoryList));
    }
}
