/*
 * Fetches the product types of one customer as a job that waits for a network connection and runs
 * one at a time with other jobs of its group. doBackgroundJob makes the service call and replaces
 * a thrown RetrofitError with the response it carries. onJobPostResult then turns that response
 * into a ProductType array on success, or an Error otherwise, and posts a
 * GetProductTypesByCustomerEvent. The customer id list and index are not read here; they are
 * copied unchanged into the event so its receiver knows which position in that list this answer
 * belongs to.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.lynx.network.events.GetProductTypesByCustomerEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.ProductType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetProductTypesByCustomerRequest extends BaseNetworkJob {

    private final int mCustomerId;
    private final List<Integer> mCustomerIds;
    private final int nextIndex;


    public GetProductTypesByCustomerRequest(int customerId, List<Integer> customerIds,int currentIndex) {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("productTypesByCustomerRequest"));
        this.mCustomerId = customerId;
        this.mCustomerIds = customerIds;
        this.nextIndex= currentIndex;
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
            response = sService.getProductTypesForCustomer(mCustomerId);
        } catch (RetrofitError exception) {
            // Network failures leave the error without a response, so null may be returned here;
            // onJobPostResult handles that case.
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        int statusCode = 500;
        boolean success = false;
        String reason = "";
        ProductType[] productTypeList = null;

        if (response != null) {

            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            reason = response.getReason();
            if (isResponseSuccess(response)) {
                final Gson gson = new Gson();

                productTypeList = gson.fromJson(asString(response), ProductType[].class);

            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetProductTypesByCustomerEvent(success, statusCode,reason,error,productTypeList,mCustomerIds,nextIndex));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
