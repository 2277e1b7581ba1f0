/*
 * Fetches one page of the user's field operations, using the page number and page size given to
 * the constructor, as a network-requiring job of the "fieldOperations" group. The background step
 * forwards both numbers to the service and returns the response, taking it from a RetrofitError
 * when one is thrown. The result step parses a successful body into a PaginationEntity of
 * FieldOperation and posts it, or the Error, in a GetUserFieldOperationsEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.lang.reflect.Type;

import pt.isa.lynx.network.events.GetUserFieldOperationsEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperation;
import pt.isa.lynx.network.models.PaginationEntity;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUserFieldOperationsRequest extends BaseNetworkJob {

    private final int mPage;
    private final int mPageSize;


    public GetUserFieldOperationsRequest(int page, int pageSize) {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("fieldOperations"));
        mPage = page;
        mPageSize = pageSize;
    }

    public void onAdded() {

    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getUserFieldOperations(mPage, mPageSize);
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        int statusCode = 500;
        boolean success = false;
        PaginationEntity<FieldOperation> pageFieldOperations = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                Gson gson = new Gson();
                // A generic class literal loses its type argument at runtime, so this anonymous
                // TypeToken subclass is what tells Gson to build FieldOperation elements rather
                // than untyped maps.
                Type type = new TypeToken<PaginationEntity<FieldOperation>>(){}.getType();
                pageFieldOperations = gson.fromJson(asString(response),type);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUserFieldOperationsEvent(success, statusCode, error, pageFieldOperations));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
