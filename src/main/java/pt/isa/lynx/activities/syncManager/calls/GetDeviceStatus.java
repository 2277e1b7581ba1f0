/*
 * Refreshes the locally stored device status list from the server as one step of the sync
 * sequence. start() queues a background request, and callback() mirrors the returned array
 * locally. It first deletes local rows whose code is missing from the reply, then inserts or
 * updates one row per server item, matched by code. Success moves on with Sync.next(); a failed
 * request or a null result logs an error and calls Sync.stop().
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetDeviceStatusEvent;
import pt.isa.lynx.network.models.DeviceStatus;
import pt.isa.lynx.network.requests.GetDeviceStatusRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetDeviceStatus {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.device_status_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetDeviceStatusRequest());
    }

    /**
     * The unqualified DeviceStatus is the server model, and the fully qualified one is the stored
     * local model.
     */
    public static synchronized void callback(GetDeviceStatusEvent event) {

        DeviceStatus[] result = event.getResult();

        // An empty but non-null array counts as success and deletes every local row.
        if (event.isSuccess() && result != null) {

            List<pt.isa.lynx.localstorage.models.DeviceStatus> localList = pt.isa.lynx.localstorage.models.DeviceStatus.listAll(pt.isa.lynx.localstorage.models.DeviceStatus.class);

            if (localList != null && localList.size() > 0) {
                for (pt.isa.lynx.localstorage.models.DeviceStatus localItem : localList) {

                    boolean found = false;

                    // Each local code is compared with equals against every server code, so the
                    // work grows with local count times server count.
                    for (DeviceStatus serverItem : result) {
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

            // Codes already stored go through fromEntityUpdate, new codes through fromEntity, and
            // both are saved.
            for (DeviceStatus serverItem : result) {
                pt.isa.lynx.localstorage.models.DeviceStatus localItem = pt.isa.lynx.localstorage.models.DeviceStatus.findByCode(serverItem.getCode());

                if (localItem == null) {
                    localItem = ApiToLocalMappers.fromEntity(serverItem);
                } else {
                    localItem = ApiToLocalMappers.fromEntityUpdate(localItem, serverItem);
                }

                localItem.save();
            }

            SyncLogs.log(R.string.device_status_finish, false);

            Sync.next();

        } else {
            SyncLogs.log(R.string.device_status_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
