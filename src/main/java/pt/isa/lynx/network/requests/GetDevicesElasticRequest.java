/*
 * Searches devices by one filter value matched against three unit fields and posts a
 * GetDevicesElasticEvent. The query string is built and sent in doBackgroundJob. On 2xx the body
 * is parsed as a paginated Device result, and otherwise as an Error. The unescaped filter and the
 * QR code type are echoed into the event.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.lang.reflect.Type;

import pt.isa.lynx.network.events.GetDevicesElasticEvent;
import pt.isa.lynx.network.models.Device;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.PaginationEntity;
import pt.isa.lynx.utils.qrcode.QrCodeTypeEnum;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDevicesElasticRequest extends BaseNetworkJob {

    private final String _filterQuery;
    private final QrCodeTypeEnum _qrCodeTypeEnum;
    private final String _extraQuery;

    public GetDevicesElasticRequest(String filterQuery, QrCodeTypeEnum qrCodeTypeEnum, String extraQuery) {
        // Jobs in the deviceselastic group run one at a time in the job queue.
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("deviceselastic"));
        this._filterQuery = filterQuery;
        this._qrCodeTypeEnum = qrCodeTypeEnum;
        this._extraQuery = extraQuery;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public Response doBackgroundJob() throws IOException {
        Response response;
        try {
            // quotes are doubled so the value stays inside its string literal
            String value = _filterQuery != null ? _filterQuery.replace("'", "''") : null;

            String hardware = "Unit.HardwareId eq '" + value + "'";
            String simCard = "Unit.SimCard.Number eq '" + value + "'";
            String reference = "Unit.Reference eq '" + value + "'";

            // For example, filter AB'1 gives: Unit.HardwareId eq 'AB''1' or Unit.SimCard.Number eq
            // 'AB''1' or Unit.Reference eq 'AB''1'.
            String query = hardware + " or " + simCard + " or " + reference;

            if (_extraQuery != null && !_extraQuery.isEmpty()) {
                // The parentheses keep the three-way or together ahead of the extra clause. With
                // extra X the query reads (... or ...) and X. An empty extra query is skipped.
                query = "(" + query + ") and " + _extraQuery;
            }

            response = sService.getDevicesElastic(query);
        } catch (RetrofitError error) {
            // An HTTP error keeps its Response. A RetrofitError without one yields null.
            response = error.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {

        PaginationEntity<Device> deviceElasticSearchResult = null;
        Error error = null;
        int status = 500;
        boolean success = false;
        if (response != null) {
            status = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {

                // The anonymous TypeToken subclass keeps the generic Device argument at runtime,
                // which Gson needs to build the list elements as Device.
                Type listType = new TypeToken<PaginationEntity<Device>>() {
                }.getType();

                deviceElasticSearchResult = new Gson().fromJson(asString(response), listType);
            } else
                error = getRequestError(response);
        }

        // A null response leaves status 500, success false and a null result.
        postEvent(new GetDevicesElasticEvent(success, status, error, deviceElasticSearchResult, _filterQuery, _qrCodeTypeEnum));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Wraps the throwable in a RuntimeException and rethrows it instead of returning a rerun
        // decision.
        throw new RuntimeException(throwable);
    }
}
