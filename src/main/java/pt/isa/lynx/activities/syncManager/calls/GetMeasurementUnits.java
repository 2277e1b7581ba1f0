/*
 * Replaces the local set of measurement units with the units returned by the API. start queues one
 * request. On success, the callback deletes each stored unit whose code is absent from the result,
 * then creates or updates a record for every API unit by code and calls Sync.next. A failed or
 * null result is logged as an error and calls Sync.stop.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMeasurementUnitsEvent;
import pt.isa.lynx.network.models.MeasurementUnit;
import pt.isa.lynx.network.requests.GetMeasurementUnitsRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetMeasurementUnits {

    public static synchronized void start(){
        // A missing logged user ends the step silently, with no call to Sync.next or Sync.stop.
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.measurement_units_starting,false);
        LynxApp.getJobManager().addJobInBackground(new GetMeasurementUnitsRequest());
    }

    public static synchronized void callback(GetMeasurementUnitsEvent event){
        MeasurementUnit[] measurementUnits = event.getResult();
        // A non-null empty array passes this check and leads to every stored unit being deleted.
        if(event.isSuccess() && measurementUnits != null) {
            List<pt.isa.lynx.localstorage.models.MeasurementUnit> measurementUnitsInDB = pt.isa.lynx.localstorage.models.MeasurementUnit.listAll(pt.isa.lynx.localstorage.models.MeasurementUnit.class);
            //Delete old units
            if(measurementUnitsInDB != null && measurementUnitsInDB.size() > 0) {
                for (pt.isa.lynx.localstorage.models.MeasurementUnit unitInDB : measurementUnitsInDB) {
                    boolean foundMatch = false;
                    for (MeasurementUnit unitApiElement : measurementUnits){
                        // The match is by code, and equals is called on the stored code, so stored
                        // units need non-null codes.
                        if(unitInDB.getCode().equals(unitApiElement.getCode())) {
                            foundMatch = true;
                            break;
                        }
                    }
                    if (!foundMatch) unitInDB.delete();
                }
            }
            // Save new and updated units
            for (MeasurementUnit apiUnit : measurementUnits){
                // Lookup by code after the deletions, so only codes still present in the API can
                // be found.
                pt.isa.lynx.localstorage.models.MeasurementUnit unitInDB = pt.isa.lynx.localstorage.models.MeasurementUnit.findByCode(apiUnit.getCode());
                pt.isa.lynx.localstorage.models.MeasurementUnit unitToSave = null;

                if(unitInDB == null)
                    unitToSave = ApiToLocalMappers.fromEntity(apiUnit);
                else
                    unitToSave = ApiToLocalMappers.fromEntityUpdate(apiUnit, unitInDB);

                unitToSave.save();
            }
            SyncLogs.log(R.string.measurement_units_finish,false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.measurement_units_error, Utils.parseApiErrors(event),true);
            // Any failure stops the sync through Sync.stop, after logging the parsed API errors.
            Sync.stop();
        }

    }

}
