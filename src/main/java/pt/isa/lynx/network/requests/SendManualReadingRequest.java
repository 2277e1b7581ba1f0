/*
 * Sends a manual reading for one unit, addressed by unit type id and hardware id, as a
 * high-priority job in the manualReadings group, and reports the result with a
 * SendManualReadingEvent. The reading and field operation given to the constructor come back
 * unchanged in the event, so the receiver can tell which reading the result belongs to.
 */
package pt.isa.lynx.network.requests;

import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.network.events.SendManualReadingEvent;
import pt.isa.lynx.network.models.ManualReading;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendManualReadingRequest extends BaseNetworkJob {

    private final String _unitHardwareId;
    private final int _unitTypeId;
    private final FieldOperation _fieldOperation;
    private final ManualReading _manualReading;

    public SendManualReadingRequest(String unitHardwareId, int unitTypeId, ManualReading manualReading, FieldOperation fieldOperation){
        // The job queue runs jobs that share the manualReadings group one at a time, so two
        // readings are never sent in parallel.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("manualReadings"));

        this._unitHardwareId = unitHardwareId;
        this._unitTypeId = unitTypeId;
        this._fieldOperation = fieldOperation;
        this._manualReading = manualReading;
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response = null;
        try{
            // The service takes the unit type id before the hardware id, matching the order of the
            // path segments; an HTTP error still yields its response, while a failure with no
            // response leaves null.
            response = sService.sendManualReading(this._unitTypeId, this._unitHardwareId, this._manualReading);
        }catch (RetrofitError e){
            response = e.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        // With a null response the event reports status 500, failure and no error; the error body
        // is read only for non-success responses.
        int statusCode = 500;
        boolean resultSuccess = false;
        pt.isa.lynx.network.models.Error error = null;
        if (response != null){
            statusCode = response.getStatus();
            resultSuccess = isResponseSuccess(response);
            if (!isResponseSuccess(response)){
                error = getRequestError(response);
            }
        }
        postEvent(new SendManualReadingEvent(resultSuccess, statusCode, error, _manualReading, _fieldOperation));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is rethrown wrapped in a RuntimeException rather than answered with true
        // or false.
        throw new RuntimeException(throwable);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onPreRunning() {

    }
}
