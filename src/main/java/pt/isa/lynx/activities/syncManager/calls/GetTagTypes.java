/*
 * Syncs tag types from the API when Sync.HAS_NEW_HIERARCHY is set, and otherwise skips straight to
 * Sync.next. On success, stored tag types whose code is missing are deleted. Each API tag type is
 * then created or updated by code, together with a link to the stored measurement unit that
 * matches its unit's code, and Sync.next is called. A failure or a null result logs an error and
 * calls Sync.stop.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.models.MeasurementUnit;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetTagTypesEvent;
import pt.isa.lynx.network.models.TagType;
import pt.isa.lynx.network.requests.GetTagTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetTagTypes {

    public static synchronized void start(){
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        // With the flag false no request is sent and the stored tag types stay as they are.
        if(!Sync.HAS_NEW_HIERARCHY){
            SyncLogs.log(R.string.tag_types_no_changes, false);
            Sync.next();
            return;
        }
        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.tag_types_starting, false);
        LynxApp.getJobManager().addJobInBackground(new GetTagTypesRequest());
    }

    public static synchronized void callback(GetTagTypesEvent event) {
        TagType[] tagTypes = event.getResult();
        // A non-null empty array counts as success and deletes every stored tag type.
        if (event.isSuccess() && tagTypes != null) {
            List<pt.isa.lynx.localstorage.models.TagType> livTagsInDB = pt.isa.lynx.localstorage.models.TagType.listAll(pt.isa.lynx.localstorage.models.TagType.class);
            if (livTagsInDB != null && livTagsInDB.size() > 0) {
                //Delete non existing livtags
                for (pt.isa.lynx.localstorage.models.TagType dbElement : livTagsInDB) {
                    boolean foundMatch = false;
                    for (TagType apiElement : tagTypes) {
                        // Matching is by code, and equals is called on the stored code.
                        if (dbElement.getCode().equals(apiElement.getCode())) {
                            foundMatch = true;
                            break;
                        }
                    }
                    if (!foundMatch) dbElement.delete();
                }
            }
            //Create or update livtags
            for (TagType apiTag : tagTypes) {
                // The unit is resolved before mapping. A tag with no unit, or with a unit code not
                // stored locally, is saved with a null unit, so the unit must already exist
                // locally for the link to be set.
                MeasurementUnit dbMUnit = loadMeasurementUnit(apiTag.getMeasurementUnit());
                pt.isa.lynx.localstorage.models.TagType dbTagType = pt.isa.lynx.localstorage.models.TagType.findByCode(apiTag.getCode());
                pt.isa.lynx.localstorage.models.TagType tagToSave = null;
                if(dbTagType == null)
                    tagToSave = ApiToLocalMappers.fromEntity(apiTag, dbMUnit);
                else
                    tagToSave = ApiToLocalMappers.fromEntityUpdate(apiTag, dbTagType, dbMUnit);
                tagToSave.save();
            }
            SyncLogs.log(R.string.tag_types_finish, false);
            Sync.next();
        }else {
            SyncLogs.log(R.string.tag_types_error, Utils.parseApiErrors(event),true);
            // Failure stops the sync, as in the other single-request calls.
            Sync.stop();
        }
    }

    /**
     * Finds the stored unit by the API unit's code. It returns null for a null argument, and logs
     * a non-error warning when no stored unit has that code.
     */
    private static MeasurementUnit loadMeasurementUnit(pt.isa.lynx.network.models.MeasurementUnit measurementUnit) {
        MeasurementUnit result = null;
        if (measurementUnit != null) {
            result = MeasurementUnit.findByCode(measurementUnit.getCode());
            if (result == null) {
                SyncLogs.log(R.string.warning_measurement_unit, measurementUnit.getCode(), false);
            }
        }
        return result;
    }

}
