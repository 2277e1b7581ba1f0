/*
 * Starts protocol activation for one unit as a high-priority job that needs the network and runs
 * one at a time with other "unitsActivation" jobs. The constructor stores the hardware id, unit
 * type id, Unit object and force flag, and they are forwarded unchanged to the service call. Its
 * response, or the one recovered from a RetrofitError, is parsed into a ProtocolActivation on
 * success or an Error otherwise, then posted as an InitiateProtocolActivationEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.InitiateProtocolActivationEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.ProtocolActivation;
import pt.isa.lynx.network.models.Unit;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class InitiateProtocolActivationRequest extends BaseNetworkJob {

    private final String unitHardwareId;
    private final int unitTypeId;
    private final Unit unit;
    /**
     * Passed straight to the service; this job does not act on it in any other way.
     */
    private final boolean forceUnitActivation;

    public InitiateProtocolActivationRequest(String unitHardwareId, int unitTypeId, Unit unit, boolean forceUnitActivation) {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("unitsActivation"));
        this.unitHardwareId = unitHardwareId;
        this.unitTypeId = unitTypeId;
        this.unit = unit;
        this.forceUnitActivation = forceUnitActivation;
    }

    public void onAdded() {

    }

    public void onPreRunning() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            response = sService.initiateProtocolActivation(unitHardwareId, unitTypeId, unit, forceUnitActivation);
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        // Defaults posted when the call produced no response at all: status 500, failure, no
        // activation and no error.
        int statusCode = 500;
        boolean success = false;
        ProtocolActivation protocolActivation = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                final Gson gson = new Gson();

                protocolActivation = gson.fromJson(asString(response), ProtocolActivation.class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new InitiateProtocolActivationEvent(success, statusCode, error, protocolActivation));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
