/*
 * Mirrors the API's full list of measurement point types into local storage with a single request.
 * start queues the request. The callback deletes each local type whose code is missing from the
 * result, then creates or updates one local record per API type, matched by code, and calls
 * Sync.next. A failure or a null result is logged as an error and calls Sync.stop instead.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMeasurementPointTypesEvent;
import pt.isa.lynx.network.models.MeasurementPointType;
import pt.isa.lynx.network.requests.GetMeasurementPointTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetMeasurementPointTypes {

    public static synchronized void start(){
        // Without a logged user nothing is logged or queued, and neither Sync.next nor Sync.stop
        // is called.
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.measurement_point_types_starting,false);
        LynxApp.getJobManager().addJobInBackground(new GetMeasurementPointTypesRequest());
    }

    public static synchronized void callback(GetMeasurementPointTypesEvent event){
        MeasurementPointType[] measurementPointTypes = event.getResult();
        // An empty but non-null array counts as success and removes every stored type.
        if (event.isSuccess() && measurementPointTypes != null) {
            List<pt.isa.lynx.localstorage.models.MeasurementPointType> MeasurementPointTypesInDB = pt.isa.lynx.localstorage.models.MeasurementPointType.listAll(pt.isa.lynx.localstorage.models.MeasurementPointType.class);
            //Delete old MeasurementPointType
            if (MeasurementPointTypesInDB != null && MeasurementPointTypesInDB.size() > 0) {
                for (pt.isa.lynx.localstorage.models.MeasurementPointType MPTInDB : MeasurementPointTypesInDB) {
                    boolean foundMatch = false;
                    for (MeasurementPointType MPTApiElement : measurementPointTypes) {
                        // equals is called on the local code, so every stored type needs a
                        // non-null code here.
                        if (MPTInDB.getCode().equals(MPTApiElement.getCode())) {
                            foundMatch = true;
                            break;
                        }
                    }
                    if (!foundMatch) MPTInDB.delete();
                }
            }
            // Save new and updated MeasurementPointTypes
            for (MeasurementPointType apiMPT : measurementPointTypes) {
                // Runs after the deletions, which removed only codes absent from the API, so each
                // API type either finds its existing record or is mapped to a new one.
                pt.isa.lynx.localstorage.models.MeasurementPointType MPTInDB = pt.isa.lynx.localstorage.models.MeasurementPointType.findByCode(apiMPT.getCode());
                pt.isa.lynx.localstorage.models.MeasurementPointType MPTToSave = null;

                if(MPTInDB == null)
                    MPTToSave = ApiToLocalMappers.fromEntity(apiMPT);
                else
                    MPTToSave = ApiToLocalMappers.fromEntityUpdate(apiMPT, MPTInDB);

                // Both branches yield the object to save: a freshly mapped entity, or the stored
                // record updated from the API values.
                MPTToSave.save();
            }
            SyncLogs.log(R.string.measurement_point_types_finish,false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.measurement_point_types_error, Utils.parseApiErrors(event),true);
            // Unlike the per-item chains, a failure here calls Sync.stop rather than moving on.
            Sync.stop();
        }

    }

}
