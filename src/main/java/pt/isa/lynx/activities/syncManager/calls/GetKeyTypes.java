/*
 * Mirrors the server's key types into local storage as one sync step. start does nothing without a
 * logged user; otherwise it shows the sync animation, logs and queues a GetKeyTypesRequest. On
 * success with a non-null array, callback removes local key types whose code is no longer
 * returned, creates or updates a row for each returned code, and calls Sync.next(). Any failure
 * logs the parsed API errors and calls Sync.stop(). GetMeasurementPointAttributeKey looks key
 * types up locally by code, so its results depend on this step having saved them.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetKeyTypesEvent;
import pt.isa.lynx.network.models.KeyType;
import pt.isa.lynx.network.requests.GetKeyTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetKeyTypes {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.key_types_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetKeyTypesRequest());
    }

    public static synchronized void callback(GetKeyTypesEvent pEvent) {
        KeyType[] list = pEvent.getResult();

        if (pEvent.isSuccess() && list != null) {

            List<pt.isa.lynx.localstorage.models.KeyType> listForDeletion = pt.isa.lynx.localstorage.models.KeyType.listAll(
                    pt.isa.lynx.localstorage.models.KeyType.class);
            if (listForDeletion != null && listForDeletion.size() > 0) {
                // An empty returned array deletes every local key type, since no code is ever
                // found in it.
                for (pt.isa.lynx.localstorage.models.KeyType localEntity : listForDeletion) {
                    boolean found = false;
                    for (KeyType apiEntity : list) {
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

            for (KeyType apiEntity : list) {
                pt.isa.lynx.localstorage.models.KeyType keyType = pt.isa.lynx.localstorage.models.KeyType.findByCode(apiEntity.getCode());
                // Codes are the match key: a returned code not yet stored creates a row, and an
                // existing one is updated through the mapper.
                if (keyType == null) {
                    keyType = ApiToLocalMappers.fromEntity(apiEntity);
                } else {
                    keyType = ApiToLocalMappers.fromEntityUpdate(apiEntity, keyType);
                }

                keyType.save();
            }

            SyncLogs.log(R.string.key_types_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.key_types_error, Utils.parseApiErrors(pEvent), true);
            Sync.stop();
        }
    }

}
