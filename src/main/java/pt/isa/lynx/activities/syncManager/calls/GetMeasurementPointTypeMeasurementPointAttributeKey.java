/*
 * Refreshes the local links between measurement point types and attribute keys from the API, one
 * type at a time. start reads every stored type and queues a request for the first type, passing
 * the whole list and a 1-based index. Each callback reconciles the links of the type at index
 * minus one and then queues the next type with the index raised by one, until the list runs out
 * and Sync.next is called. A failed request for one type is logged as an error but does not break
 * the chain. Both entry points are synchronized on the class, so a start and a callback never run
 * at once.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKeyMeasurementPointType;
import pt.isa.lynx.localstorage.models.MeasurementPointType;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMeasurementPointTypeMeasurementPointAttributeKeyEvent;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;
import pt.isa.lynx.network.requests.GetMeasurementPointTypeMeasurementPointAttributeKeyRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetMeasurementPointTypeMeasurementPointAttributeKey {

    public static synchronized void start(){
        // With no logged user it returns without logging or calling Sync.next, so the sync chain
        // does not move on from here.
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        HomepageActivity.syncAnimation();
        List<MeasurementPointType> measurementPointTypes = MeasurementPointType.listAll(MeasurementPointType.class);
        if (measurementPointTypes != null && !measurementPointTypes.isEmpty()){
            SyncLogs.log(R.string.measurement_point_type_measurement_point_attribute_key_starting, measurementPointTypes.get(0).getApiId(),false);
            // The index 1 sent with the request points one past the type being fetched, because
            // the callback reads position index minus one. With three types, this request carries
            // index 1 for element 0.
            LynxApp.getJobManager().addJobInBackground(new GetMeasurementPointTypeMeasurementPointAttributeKeyRequest(measurementPointTypes.get(0).getApiId(), measurementPointTypes,1));
        } else {
            SyncLogs.log(R.string.measurement_point_type_measurement_point_attribute_key_no_types_to_get_attribute, false);
            Sync.next();
        }

    }

    public static synchronized void callback(GetMeasurementPointTypeMeasurementPointAttributeKeyEvent event){
        MeasurementPointAttributeKey[] apiKeys = event.getResult();
        // The callback relies on the event carrying the list and the 1-based index that went into
        // the request, and the unchecked cast assumes MeasurementPointType elements.
        List<MeasurementPointType> measurementPointTypes = (List<MeasurementPointType>) event.getList();
        int actualListIndex = event.getActualListIndex();
        if (event.isSuccess() && apiKeys != null) {
            // remove MPAKMPT relations that no longer exist
            List<MeasurementPointAttributeKeyMeasurementPointType> measurementPointAttributeKeyMeasurementPointTypeList = MeasurementPointAttributeKeyMeasurementPointType.getMeasurementPointAttributeKeyMeasurementPointType(measurementPointTypes.get(actualListIndex - 1));
            if (measurementPointAttributeKeyMeasurementPointTypeList != null && measurementPointAttributeKeyMeasurementPointTypeList.size() > 0) {
                for (MeasurementPointAttributeKeyMeasurementPointType MPAKPTInDB : measurementPointAttributeKeyMeasurementPointTypeList) {
                    MeasurementPointType MPTInDB = MPAKPTInDB.getMeasurementPointType();
                    pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey MPAKInDB = MPAKPTInDB.getMeasurementPointAttributeKey();
                    boolean foundKey = false;
                    // A link whose type or key reference is null never sets foundKey, so it is
                    // deleted, just like a link whose key code is absent from the API result.
                    if(MPTInDB != null && MPAKInDB != null) {
                        for (MeasurementPointAttributeKey apiKey : apiKeys) {
                            // Keys are matched by code, not by local or API id.
                            if (apiKey.getCode().equals(MPAKInDB.getCode())) {
                                foundKey = true;
                                break;
                            }
                        }
                    }
                    if (!foundKey) MPAKPTInDB.delete();
                }
            }
            // creates or updates the relations to the measurement point attribute keys
            for (MeasurementPointAttributeKey apiKey : apiKeys) {
                // An API key with no local key of the same code yields null and is skipped, so no
                // link is made for it until that key exists locally.
                pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey localKey = getMeasurementPointAttributeKey(apiKey);
                if (localKey != null) {
                    UpdateOrCreateMPAKMPT(localKey, measurementPointTypes.get(actualListIndex - 1), apiKey.getPermission());
                }
            }
        } else {
            // A failed or null result only logs the type's API id with the parsed errors, leaves
            // that type's links untouched, and still goes on to the next type.
            SyncLogs.log(R.string.measurement_point_type_measurement_point_attribute_key_error, measurementPointTypes.get(actualListIndex - 1).getApiId() + Utils.parseApiErrors(event),true);
        }

        // Trace with three types: index 1 queues element 1 with index 2, index 2 queues element 2
        // with index 3, and 3 is not below 3, so the finish log and Sync.next run.
        if(actualListIndex < measurementPointTypes.size()){
            SyncLogs.log(R.string.measurement_point_type_measurement_point_attribute_key_starting, measurementPointTypes.get(actualListIndex).getApiId(),false);
            LynxApp.getJobManager().addJobInBackground(new GetMeasurementPointTypeMeasurementPointAttributeKeyRequest(measurementPointTypes.get(actualListIndex).getApiId(), measurementPointTypes, actualListIndex + 1));
        } else {
            SyncLogs.log(R.string.measurement_point_type_measurement_point_attribute_key_finish,false);
            Sync.next();
        }
    }

    /**
     * Looks up the local key whose code equals the API key's code. It returns null for a null
     * argument and logs a non-error warning when no local match exists.
     */
    private static pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey getMeasurementPointAttributeKey(MeasurementPointAttributeKey measurementPointAttributeKey) {
        pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey localKey = null;
        if (measurementPointAttributeKey != null) {
            localKey = pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey.findByCode(measurementPointAttributeKey.getCode());
            if (localKey == null)
                SyncLogs.log(R.string.warning_measurement_point_attribute_key, measurementPointAttributeKey.getCode(), false);
        }
        return localKey;
    }

    /**
     * When no link exists for this key and type pair, it is created through the type. Otherwise
     * only its permission is updated, stored as a one-character string.
     */
    private static void UpdateOrCreateMPAKMPT(pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey localKey, MeasurementPointType MPTInDB, char permission){
        MeasurementPointAttributeKeyMeasurementPointType mpakmptInDB = MeasurementPointAttributeKeyMeasurementPointType.exists(localKey, MPTInDB);
        if (mpakmptInDB == null) {
            MPTInDB.addMeasurementPointAttributeKey(localKey, permission);
        } else {
            mpakmptInDB.setPermission(String.valueOf(permission));
            mpakmptInDB.save();
        }
    }
}
