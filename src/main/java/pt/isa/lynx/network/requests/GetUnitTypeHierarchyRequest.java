/*
 * Downloads the unit type hierarchy in a network-bound job of the "unittypehierarchy" group, which
 * runs such jobs one after another. The background step asks the service for the hierarchy with a
 * fixed list of related data. The result step parses a successful body into a
 * HierarchyUnitTypeDeviceType array, or an Error on failure, before posting a
 * GetUnitTypeHierarchyEvent.
 */
package pt.isa.lynx.network.requests;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.network.events.GetUnitTypeHierarchyEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.HierarchyUnitTypeDeviceType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUnitTypeHierarchyRequest extends BaseNetworkJob {

    public GetUnitTypeHierarchyRequest() {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("unittypehierarchy"));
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
            // Fixed comma-separated argument whose dotted entries name nested paths such as
            // HierarchyUnitTypeDeviceTypeInputType.SensorTypes.TagTypes; callers of this job
            // cannot change it.
            response = sService.getUnitTypesHierarchy("UnitType,DeviceType,HierarchyUnitTypeDeviceTypeInputType.SensorTypes.TagTypes,HierarchyUnitTypeDeviceTypeInputType.InputType,ConfigurationTemplateDeviceTypes");
        } catch (RetrofitError exception) {
            response = exception.getResponse();
        }
        return response;
    }

    @Override
    public void onJobPostResult(Response response) {
        Error error = null;
        // Without a response these stay as they are, so the event carries status 500, failure and
        // no hierarchy or error.
        int statusCode = 500;
        boolean success = false;
        HierarchyUnitTypeDeviceType[] hierarchyUnitTypeDeviceTypeList = null;

        if (response != null) {
            statusCode = response.getStatus();
            success = isResponseSuccess(response);
            if (isResponseSuccess(response)) {
                final Gson gson = new Gson();

                hierarchyUnitTypeDeviceTypeList = gson.fromJson(asString(response), HierarchyUnitTypeDeviceType[].class);
            } else {
                error = getRequestError(response);
            }
        }
        postEvent(new GetUnitTypeHierarchyEvent(success, statusCode, error, hierarchyUnitTypeDeviceTypeList));
    }


    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
