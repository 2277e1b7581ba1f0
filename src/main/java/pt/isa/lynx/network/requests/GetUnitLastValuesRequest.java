/*
 * Requests the last values of one unit, identified by hardware id and unit type id together with a
 * dateFrom string, as a high-priority job that needs the network. The three constructor arguments
 * are stored and forwarded unchanged to the service call. Its response, or the one a RetrofitError
 * carries, is later turned into a GetUnitLastValuesEvent. Unlike the list requests, a successful
 * body is parsed as a single UnitLastInfo object.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetUnitLastValuesEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitLastInfo;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUnitLastValuesRequest extends BaseNetworkJob {

    private final String unitHardwareId;
    private final int unitTypeId;
    /**
     * Forwarded exactly as the caller formatted it; no parsing or validation happens here.
     */
    private final String dateFrom;


    public GetUnitLastValuesRequest(String unitHardwareId, int unitTypeId, String dateFrom) {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("unitsLastValues"));
        this.unitHardwareId = unitHardwareId;
        this.unitTypeId = unitTypeId;
        this.dateFrom = dateFrom;
    }

    public void onAdded() {

    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.getUnitLastValues(unitHardwareId, unitTypeId, dateFrom);
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        // Values reported when the response is null: status 500, failure, and no error or data.
        int statusCode = 500;
        boolean success = false;
        UnitLastInfo unitLastInfo = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                final Gson gson = new Gson();

                unitLastInfo = gson.fromJson(asString(response), UnitLastInfo.class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUnitLastValuesEvent(success, statusCode, error, unitLastInfo));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
