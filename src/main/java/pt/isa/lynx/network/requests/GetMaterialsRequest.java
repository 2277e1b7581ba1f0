/*
 * Requests materials filtered by an active flag and a set of type ids, in a high-priority network
 * job grouped as "materials". The constructor captures both filters. doBackgroundJob turns the
 * type ids into a single string and passes both filters to the service, keeping the Response from
 * a RetrofitError if the call fails. onJobPostResult decodes Material[] or an Error and posts a
 * GetMaterialsEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.Arrays;

import pt.isa.lynx.network.events.GetMaterialsEvent;
import pt.isa.lynx.network.models.Material;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMaterialsRequest extends BaseNetworkJob {

    /**
     * A Boolean object, so it may be null; it is passed to getMaterials unchanged.
     */
    private final Boolean mIsActive;
    /**
     * Stored by reference, not copied, so changes made by the caller to the array before the job
     * runs change what is sent.
     */
    private final int[] mTypes;

    public GetMaterialsRequest(final Boolean isActive, final int[] types) {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("materials"));
        mIsActive = isActive;
        mTypes = types;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            // Null or empty mTypes sends null; otherwise Arrays.toString flattens the ids, so {3,
            // 7} goes out as the string "[3, 7]", brackets and spaces included.
            String types = (mTypes == null || mTypes.length == 0) ? null : Arrays.toString(mTypes);
            response = sService.getMaterials(mIsActive, types);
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
        Material[] materials = null;

        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                materials = gson.fromJson(responseAsString, Material[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMaterialsEvent(isSuccess, code, error, materials));
    }
}
