/*
 * Mirrors the server's unit status list into local storage as one step of the chained sync, in the
 * same shape as the unit protocol step. start() queues a GetUnitStatusRequest in the background
 * whenever a user is logged in, with no check of Sync.HAS_NEW_HIERARCHY. callback() deletes local
 * states whose code is missing from the response, then updates or creates one row per received
 * state, matched by code. It calls Sync.next() on success and Sync.stop() on failure.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetUnitStatusEvent;
import pt.isa.lynx.network.models.UnitStatus;
import pt.isa.lynx.network.requests.GetUnitStatusRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetUnitStatus {

    /**
     * Returning early when no user is logged in neither logs nor calls Sync.next(), so the chain
     * stays where it is.
     */
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.unit_status_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetUnitStatusRequest());
    }

    /**
     * A failed event or a null result logs the parsed errors and stops the sync. An empty
     * successful result removes every local state.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void callback(GetUnitStatusEvent event) {
        UnitStatus[] unitStates = event.getResult();

        if (event.isSuccess() && unitStates != null) {
            List<pt.isa.lynx.localstorage.models.UnitStatus> localUnitStates = pt.isa.lynx.localstorage.models.UnitStatus.listAll(pt.isa.lynx.localstorage.models.UnitStatus.class);

            //Remove local Unit States not received on the api response
            if (localUnitStates != null && localUnitStates.size() > 0) {
                for (pt.isa.lynx.localstorage.models.UnitStatus unitState : localUnitStates) {
                    boolean unitStateExists = false;
                    for (UnitStatus entityUnitState : unitStates) {
                        if (unitState.getCode().equals(entityUnitState.getCode())) {
                            unitStateExists = true;
                            break;
                        }
                    }

                    if (!unitStateExists) {
                        unitState.delete();
                    }

                }
            }

            //Update existing local States or create new ones
            for (UnitStatus entityUnitState : unitStates) {
                // Lookup is by code, the same key the deletion pass used, so each kept local row
                // is updated rather than duplicated.
                pt.isa.lynx.localstorage.models.UnitStatus localUnitState = pt.isa.lynx.localstorage.models.UnitStatus.findByCode(entityUnitState.getCode());

                pt.isa.lynx.localstorage.models.UnitStatus updatedUnitStatus;
                if (localUnitState == null) {
                    updatedUnitStatus = ApiToLocalMappers.fromEntity(entityUnitState);
                } else {
                    updatedUnitStatus = ApiToLocalMappers.fromEntityUpdate(localUnitState, entityUnitState);
                }
                updatedUnitStatus.save();
            }

            SyncLogs.log(R.string.unit_status_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.unit_status_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
