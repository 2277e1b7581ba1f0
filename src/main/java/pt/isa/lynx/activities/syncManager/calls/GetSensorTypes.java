/*
 * Syncs sensor types from the API, but only when Sync.HAS_NEW_HIERARCHY is set. Otherwise the step
 * is skipped with a log and Sync.next. On a successful response, stored types whose code is absent
 * are deleted, then each API type is created or updated by code, and Sync.next is called. A
 * failure or a null result logs an error and calls Sync.stop.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetSensorTypeEvent;
import pt.isa.lynx.network.models.SensorType;
import pt.isa.lynx.network.requests.GetSensorTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetSensorTypes {

    public static synchronized void start(){
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        // When the flag is false no request is made, the animation is not started, and the stored
        // sensor types are kept unchanged.
        if(!Sync.HAS_NEW_HIERARCHY){
            SyncLogs.log(R.string.sensortypes_no_changes, false);
            Sync.next();
            return;
        }
        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.sensortypes_starting,false);
        LynxApp.getJobManager().addJobInBackground(new GetSensorTypesRequest());
    }

    public static synchronized void callback(GetSensorTypeEvent event){
        SensorType[] types = event.getResult();
        // A non-null empty array passes this check and removes all stored sensor types.
        if (event.isSuccess() && types != null) {
            // Delete non existing types
            List<pt.isa.lynx.localstorage.models.SensorType> typesInSystem = pt.isa.lynx.localstorage.models.SensorType.listAll(pt.isa.lynx.localstorage.models.SensorType.class);
            if (typesInSystem != null && typesInSystem.size() > 0) {
                for (pt.isa.lynx.localstorage.models.SensorType typeInSystem : typesInSystem) {
                    boolean foundMatch = false;
                    for (SensorType type : types) {
                        // The match is by code, with equals called on the stored code.
                        if (typeInSystem.getCode().equals(type.getCode())) {
                            foundMatch = true;
                            break;
                        }
                    }
                    if (!foundMatch) typeInSystem.delete();
                }
            }
                //Create or update sensor types
            for (SensorType type : types) {
                // The local variable is named like the API model class, but it holds the stored
                // record found by code, or null if there is none.
                pt.isa.lynx.localstorage.models.SensorType SensorType = pt.isa.lynx.localstorage.models.SensorType.findByCode(type.getCode());
                pt.isa.lynx.localstorage.models.SensorType SensorToSave = null;
                if (SensorType == null)
                    SensorToSave = ApiToLocalMappers.fromEntity(type);
                else
                    SensorToSave = ApiToLocalMappers.fromEntityUpdate(SensorType, type);
                SensorToSave.save();
            }
            SyncLogs.log(R.string.sensortypes_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.sensortypes_error, Utils.parseApiErrors(event),true);
            // Any failure stops the sync after logging the parsed errors.
            Sync.stop();
        }
    }

}
