/*
 * Refreshes the stored device types from the server, but only when Sync reports a new hierarchy.
 * start() either skips straight to Sync.next() or queues a background request. callback() deletes
 * local types whose code the server no longer returns, then creates or updates one local row per
 * server type, matched by code. A failed request or a null result logs an error and stops the sync
 * sequence.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetDeviceTypesEvent;
import pt.isa.lynx.network.models.DeviceType;
import pt.isa.lynx.network.requests.GetDeviceTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetDeviceTypes {

    public static synchronized void start() {
        // The logged-in check comes first, so without a user even the hierarchy skip does not
        // advance the sequence.
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;

        // No new hierarchy means nothing to fetch, and the step still advances so the sequence
        // continues.
        if (!Sync.HAS_NEW_HIERARCHY) {
            SyncLogs.log(R.string.devicetypes_no_changes, false);
            Sync.next();
            return;
        }

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.devicetypes_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetDeviceTypesRequest());
    }


    public static synchronized void callback(GetDeviceTypesEvent event) {

        DeviceType[] result = event.getResult();

        // A non-null empty array is treated as success, so every local device type is deleted.
        if (event.isSuccess() && result != null) {

            List<pt.isa.lynx.localstorage.models.DeviceType> localList = pt.isa.lynx.localstorage.models.DeviceType.listAll(pt.isa.lynx.localstorage.models.DeviceType.class);

            if (localList != null && localList.size() > 0) {
                for (pt.isa.lynx.localstorage.models.DeviceType localItem : localList) {

                    boolean found = false;

                    // Matching is by code alone; local rows whose code is not in the reply are
                    // removed.
                    for (DeviceType serverItem : result) {
                        if (localItem.getCode().equals(serverItem.getCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        localItem.delete();
                    }
                }
            }

            // findByCode decides between updating the stored row and mapping a new one. Either way
            // the result is saved.
            for (DeviceType serverItem : result) {
                pt.isa.lynx.localstorage.models.DeviceType localItem = pt.isa.lynx.localstorage.models.DeviceType.findByCode(serverItem.getCode());

                if (localItem == null) {
                    localItem = ApiToLocalMappers.fromEntity(serverItem);
                } else {
                    localItem = ApiToLocalMappers.fromEntityUpdate(localItem, serverItem);
                }

                localItem.save();
            }

            SyncLogs.log(R.string.devicetypes_finish, false);

            Sync.next();

        } else {
            SyncLogs.log(R.string.devicetypes_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
