/*
 * Fetches the attribute keys that belong to one measurement point type, in a high-priority network
 * job grouped under a single shared name. The constructor keeps the type id, a list of types and
 * an index. Only the id is sent to the service; the list and index are passed unchanged into the
 * posted GetMeasurementPointTypeMeasurementPointAttributeKeyEvent beside the decoded keys. Unlike
 * the sibling requests, the event also carries the HTTP reason phrase.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import pt.isa.lynx.localstorage.models.MeasurementPointType;
import pt.isa.lynx.network.events.GetMeasurementPointTypeMeasurementPointAttributeKeyEvent;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetMeasurementPointTypeMeasurementPointAttributeKeyRequest extends BaseNetworkJob {

    /**
     * The only value sent in the request; it selects which type's keys are returned.
     */
    private final int mpTypeId;
    /**
     * Never read by this job; it is passed through to the event as received, with no copy made.
     */
    private final List<MeasurementPointType> mpTypes;
    /**
     * Passed through to the event unchanged; this job never reads or changes it.
     */
    private final int nextIndex;

    public GetMeasurementPointTypeMeasurementPointAttributeKeyRequest(int id, List<MeasurementPointType> types, int nextIndex) {
        // All instances share one group, so when several are queued the job queue runs them one at
        // a time.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("measurementPointTypeMeasurementPointAttributeKeyRequest"));
        mpTypeId = id;
        mpTypes = types;
        this.nextIndex = nextIndex;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getMeasurementPointTypeMeasurementPointAttributeKey(mpTypeId);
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
        // Stays an empty string when response is null, so the event's reason is never null in that
        // case.
        String reason = "";
        boolean isSuccess = false;
        pt.isa.lynx.network.models.Error error = null;
        MeasurementPointAttributeKey[] mpTypeMpaKeyList = null;

        if(response != null) {
            code = response.getStatus();
            isSuccess = isResponseSuccess(response);
            // Set from the response on both success and failure, so a failed call posts the
            // server's reason beside the error.
            reason = response.getReason();

            if(isResponseSuccess(response)) {
                Gson gson = new Gson();
                String responseAsString = asString(response);
                mpTypeMpaKeyList = gson.fromJson(responseAsString, MeasurementPointAttributeKey[].class);
            } else {
                error = getRequestError(response);
            }
        }

        postEvent(new GetMeasurementPointTypeMeasurementPointAttributeKeyEvent(isSuccess, code, reason, error, mpTypeMpaKeyList, mpTypes, nextIndex));
    }
}
