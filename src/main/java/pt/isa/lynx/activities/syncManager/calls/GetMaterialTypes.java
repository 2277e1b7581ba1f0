/*
 * Mirrors the server's material types into local storage, matching records by reference rather
 * than by code. start guards on a logged user, shows the sync animation, logs and queues a
 * GetMaterialTypesRequest. callback deletes local material types whose reference is missing from
 * the result, then creates or updates one row per returned reference. The success branch falls
 * through to Sync.next() after the if/else. The error branch logs the parsed errors, calls
 * Sync.stop() and returns early, so next() is not reached.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMaterialTypesEvent;
import pt.isa.lynx.network.models.MaterialType;
import pt.isa.lynx.network.requests.GetMaterialTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetMaterialTypes {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.material_types_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetMaterialTypesRequest());
    }

    public static synchronized void callback(GetMaterialTypesEvent pEvent) {
        MaterialType[] list = pEvent.getResult();

        if (pEvent.isSuccess() && list != null) {

            List<pt.isa.lynx.localstorage.models.MaterialType> listForDeletion = pt.isa.lynx.localstorage.models.MaterialType.listAll(
                    pt.isa.lynx.localstorage.models.MaterialType.class);
            if (listForDeletion != null && listForDeletion.size() > 0) {
                for (pt.isa.lynx.localstorage.models.MaterialType localEntity : listForDeletion) {
                    boolean found = false;
                    for (MaterialType apiEntity : list) {
                        // Example: local references R1 and R2 with returned references R2 and R3
                        // delete R1 here, and the loop below updates R2 and creates R3.
                        if (localEntity.getReference().equals(apiEntity.getReference())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        localEntity.delete();
                    }
                }
            }

            for (MaterialType apiEntity : list) {
                pt.isa.lynx.localstorage.models.MaterialType materialType = pt.isa.lynx.localstorage.models.MaterialType.findByReference(
                        apiEntity.getReference());
                // The reference is the lookup key: a returned reference with no local row creates
                // one, and an existing row is passed to the mapper to update.
                if (materialType == null) {
                    materialType = ApiToLocalMappers.fromEntity(apiEntity);
                } else {
                    materialType = ApiToLocalMappers.fromEntityUpdate(materialType, apiEntity);
                }

                materialType.save();
            }

            SyncLogs.log(R.string.material_types_finish, false);
        } else {
            SyncLogs.log(R.string.material_types_error, Utils.parseApiErrors(pEvent), true);
            Sync.stop();
            // Without this return the method would fall through to Sync.next() right after
            // stopping.
            return;
        }
        Sync.next();
    }

}
