/*
 * Mirrors the server's measurement point attribute keys into local storage and links each one to a
 * locally stored key type. start guards on a logged user and queues a
 * GetMeasurementPointAttributeKeysRequest. callback deletes local keys whose code is absent from
 * the result. It then resolves each returned key's key type through loadKeyType and creates or
 * updates the local row with it. That lookup reads only local storage, so key types must already
 * have been synced, as GetKeyTypes does. Success calls Sync.next(); a failure or a null result
 * logs the errors and calls Sync.stop().
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.models.KeyType;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMeasurementPointAttributeKeysEvent;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;
import pt.isa.lynx.network.requests.GetMeasurementPointAttributeKeysRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetMeasurementPointAttributeKey {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.measurement_point_attribute_keys_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetMeasurementPointAttributeKeysRequest());
    }

    public static synchronized void callback(GetMeasurementPointAttributeKeysEvent pEvent) {
        MeasurementPointAttributeKey[] list = pEvent.getResult();

        if (pEvent.isSuccess() && list != null) {

            List<pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey> listForDeletion = pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey.listAll(
                    pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey.class);
            if (listForDeletion != null && listForDeletion.size() > 0) {
                for (pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey localEntity : listForDeletion) {
                    boolean found = false;
                    for (MeasurementPointAttributeKey apiEntity : list) {
                        if (localEntity.getCode().equals(apiEntity.getCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        localEntity.delete();
                    }
                }
            }

            for (MeasurementPointAttributeKey apiEntity : list) {
                // Resolved before the lookup by code, so the create path and the update path
                // receive the same key type, which may be null.
                KeyType keyType = loadKeyType(apiEntity.getKeyType());

                pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey measurementPointAttributeKey = pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey
                        .findByCode(apiEntity.getCode());
                if (measurementPointAttributeKey == null) {
                    measurementPointAttributeKey = ApiToLocalMappers.fromEntity(apiEntity, keyType);
                } else {
                    measurementPointAttributeKey = ApiToLocalMappers.fromEntityUpdate(measurementPointAttributeKey, apiEntity, keyType);
                }

                // Saved whether or not a key type was found; the warning logged by loadKeyType is
                // the only trace of a missing one.
                measurementPointAttributeKey.save();
            }

            SyncLogs.log(R.string.measurement_point_attribute_keys_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.measurement_point_attribute_keys_error, Utils.parseApiErrors(pEvent), true);
            Sync.stop();
        }
    }

    /**
     * Returns null in two cases. If the API entity has no key type, nothing is logged. If its code
     * has no local key type, a warning with that code is logged and the sync continues.
     */
    private static KeyType loadKeyType(pt.isa.lynx.network.models.KeyType pApiKeyType) {
        KeyType keyType = null;

        if (pApiKeyType != null) {
            keyType = KeyType.findByCode(pApiKeyType.getCode());

            if (keyType == null) {
                SyncLogs.log(R.string.warning_key_type, pApiKeyType.getCode(), false);
            }
        }

        return keyType;
    }

}
