/*
 * Mirrors the server's input types into local storage, but only when the hierarchy check has
 * flagged new data. After the logged-user guard, start reads Sync.HAS_NEW_HIERARCHY, which
 * GetHierarchyVersion.callback sets. When the flag is false, start logs that nothing changed and
 * calls Sync.next() without sending a request; when it is true, start queues a
 * GetInputTypesRequest. callback deletes local input types whose code the server no longer
 * returns, creates or updates one row per returned code, then calls Sync.next(). A failure or a
 * null result logs the errors and calls Sync.stop().
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetInputTypesEvent;
import pt.isa.lynx.network.models.InputType;
import pt.isa.lynx.network.requests.GetInputTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetInputTypes {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        // Skipping still advances the sequence, so this step counts as done without contacting the
        // server.
        if (!Sync.HAS_NEW_HIERARCHY) {
            SyncLogs.log(R.string.input_types_no_changes, false);
            Sync.next();
        } else {
            HomepageActivity.syncAnimation();
            SyncLogs.log(R.string.input_types_starting, false);

            LynxApp.getJobManager().addJobInBackground(new GetInputTypesRequest());
        }
    }

    public static synchronized void callback(GetInputTypesEvent pEvent) {
        InputType[] list = pEvent.getResult();

        if (pEvent.isSuccess() && list != null) {

            List<pt.isa.lynx.localstorage.models.InputType> listForDeletion = pt.isa.lynx.localstorage.models.InputType.listAll(
                    pt.isa.lynx.localstorage.models.InputType.class);
            if (listForDeletion != null && listForDeletion.size() > 0) {
                // Example: local codes X and Y with returned code Y delete X here, and Y is then
                // updated in the loop below.
                for (pt.isa.lynx.localstorage.models.InputType localEntity : listForDeletion) {
                    boolean found = false;
                    for (InputType apiEntity : list) {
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

            for (InputType apiEntity : list) {
                pt.isa.lynx.localstorage.models.InputType inputType = pt.isa.lynx.localstorage.models.InputType.findByCode(
                        apiEntity.getCode());
                if (inputType == null) {
                    inputType = ApiToLocalMappers.fromEntity(apiEntity);
                } else {
                    // For input types the API entity is the first argument and the local row the
                    // second.
                    inputType = ApiToLocalMappers.fromEntityUpdate(apiEntity, inputType);
                }

                inputType.save();
            }

            SyncLogs.log(R.string.input_types_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.input_types_error, Utils.parseApiErrors(pEvent), true);
            Sync.stop();
        }
    }

}
