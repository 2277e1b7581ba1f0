/*
 * Mirrors the server's unit protocol list into local storage as one step of a chained sync.
 * start() checks that a user is logged in and that Sync.HAS_NEW_HIERARCHY is set, then queues a
 * GetUnitProtocolsRequest in the background and returns at once. callback() receives the resulting
 * event, deletes local protocols whose code is absent from the response, then updates or creates
 * one local row for each received protocol, matched by code. Success hands control to Sync.next()
 * and failure to Sync.stop(), so the chain only advances through these calls.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetUnitProtocolsEvent;
import pt.isa.lynx.network.models.UnitProtocol;
import pt.isa.lynx.network.requests.GetUnitProtocolsRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetUnitProtocols {

    /**
     * With no logged user it returns without logging or calling Sync.next(), so the chain does not
     * advance. Without the hierarchy flag no request is sent, but the chain still moves on.
     */
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        if (!Sync.HAS_NEW_HIERARCHY) {
            SyncLogs.log(R.string.unit_protocol_no_changes, false);
            Sync.next();
            return;
        }

        HomepageActivity.syncAnimation();

        SyncLogs.log(R.string.unit_protocol_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetUnitProtocolsRequest());
    }

    /**
     * A failed event or a null result logs the parsed API errors and stops the sync. A successful
     * empty array deletes every local protocol and saves none.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void callback(GetUnitProtocolsEvent event) {
        UnitProtocol[] unitProtocols = event.getResult();

        if (event.isSuccess() && unitProtocols != null) {
            List<pt.isa.lynx.localstorage.models.UnitProtocol> localUnitProtocols = pt.isa.lynx.localstorage.models.UnitProtocol.listAll(pt.isa.lynx.localstorage.models.UnitProtocol.class);

            //Remove local Unit Protocols not received on the api response
            if (localUnitProtocols != null && localUnitProtocols.size() > 0) {
                for (pt.isa.lynx.localstorage.models.UnitProtocol unitProtocol : localUnitProtocols) {
                    boolean unitProtocolExists = false;
                    for (UnitProtocol entityUnitProtocol : unitProtocols) {
                        if (unitProtocol.getCode().equals(entityUnitProtocol.getCode())) {
                            unitProtocolExists = true;
                            break;
                        }
                    }

                    if (!unitProtocolExists) {
                        unitProtocol.delete();
                    }
                }
            }

            //Update existing local Protocols or create new ones
            for (UnitProtocol entityUnitProtocol : unitProtocols) {
                // The lookup uses the same code key as the deletion pass, so each surviving local
                // row is updated in place rather than duplicated.
                pt.isa.lynx.localstorage.models.UnitProtocol localUnitProtocol = pt.isa.lynx.localstorage.models.UnitProtocol.findByCode(entityUnitProtocol.getCode());
                pt.isa.lynx.localstorage.models.UnitProtocol updatedUnitProtocol;
                if (localUnitProtocol == null) {
                    updatedUnitProtocol = ApiToLocalMappers.fromEntity(entityUnitProtocol);
                } else {
                    updatedUnitProtocol = ApiToLocalMappers.fromEntityUpdate(entityUnitProtocol, localUnitProtocol);
                }
                updatedUnitProtocol.save();
            }

            SyncLogs.log(R.string.unit_protocol_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.unit_protocol_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }
}
