/*
 * Mirrors the server's unit types and their configuration templates into the local database as one
 * step of the sync chain. start checks the session and Sync.HAS_NEW_HIERARCHY, then queues a
 * GetUnitTypesRequest on the background job manager. The answer reaches callback as a
 * GetUnitTypesEvent, which SubscribedEvents forwards on a new thread. callback prunes, upserts and
 * rebuilds, then passes control to Sync.next, or to Sync.stop on failure; both entry points are
 * static synchronized and share the class lock.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.models.UnitProtocol;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetUnitTypesEvent;
import pt.isa.lynx.network.models.ConfigurationTemplateUnitType;
import pt.isa.lynx.network.models.UnitType;
import pt.isa.lynx.network.requests.GetUnitTypesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetUnitTypes {

    /**
     * With no logged user it returns without calling Sync.next or Sync.stop, so the chain does not
     * advance from here.
     */
    public synchronized static void start(){
        // if not authenticate return
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null){
            return;
        }

        // didn't need to update UnitTypes
        if (!Sync.HAS_NEW_HIERARCHY){
            SyncLogs.log(R.string.unittypes_no_changes,false);
            Sync.next();
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.unittypes_starting,false);
        // The result arrives later as a GetUnitTypesEvent at callback, not here.
        LynxApp.getJobManager().addJobInBackground(new GetUnitTypesRequest());
    }

    public synchronized static void callback(GetUnitTypesEvent event){
        // A success flag with a null result takes the failure branch below and ends the sync
        // through Sync.stop.
        UnitType[] unityTypes = event.getResult();
        // Verify errors
        if (event.isSuccess() && unityTypes != null) {

            // If user had unittypes and now there are less unittypes on api, we need to delete it from localdb
            List<pt.isa.lynx.localstorage.models.UnitType> unityTypesOnLocalDatabase = pt.isa.lynx.localstorage.models.UnitType.listAll(pt.isa.lynx.localstorage.models.UnitType.class);
            // Pruning pass: local unit types whose code is absent from the response are deleted.
            // Example: local A, B, C with response A, C deletes B. A successful empty response
            // deletes every local unit type.
            if (unityTypesOnLocalDatabase != null && unityTypesOnLocalDatabase.size() > 0) {
                // for each unitTypes on localDatabase
                for (pt.isa.lynx.localstorage.models.UnitType type : unityTypesOnLocalDatabase) {
                    boolean hasUnitTypeOnRetrofitResponse = false;
                    // Verify if has this unittype on api response
                    for (final UnitType unitTypeRetrofit : unityTypes) {
                        if (type.getCode().equals(unitTypeRetrofit.getCode())) {
                            hasUnitTypeOnRetrofitResponse = true;
                            break;
                        }
                    }

                    if (!hasUnitTypeOnRetrofitResponse) {
                        // Templates go first so none of them outlives its unit type.
                        type.removeAllConfigurationTemplates();
                        type.delete();
                    }
                }
            }

            // save unity types
            for (final UnitType unitType : unityTypes) {
                // The protocol is null when the API gives none or its code is not stored locally;
                // the unit type is still saved.
                final UnitProtocol unitProtocol = loadUnitProtocol(unitType.getProtocol());

                final pt.isa.lynx.localstorage.models.UnitType localUnitType;

                // Upsert by code: a new record is mapped when none exists, otherwise the stored
                // one is updated in place.
                final pt.isa.lynx.localstorage.models.UnitType unitTypeOnDB = pt.isa.lynx.localstorage.models.UnitType.findByCode(unitType.getCode());
                if (unitTypeOnDB == null) {
                    localUnitType = ApiToLocalMappers.fromEntity(unitType, unitProtocol);
                } else {
                    localUnitType = ApiToLocalMappers.fromEntityUpdate(unitTypeOnDB, unitType, unitProtocol);
                }
                // Saved before its templates are rebuilt, so a newly mapped unit type is stored
                // before templates are linked to it.
                localUnitType.save();

                // remove all configuration templates
                localUnitType.removeAllConfigurationTemplates();

                // Save Configuration Template Types
                List<ConfigurationTemplateUnitType> configurationTemplateUnitTypes = unitType.getConfigurationTemplates();

                if (configurationTemplateUnitTypes != null && !configurationTemplateUnitTypes.isEmpty()) {
                    for (final ConfigurationTemplateUnitType config : configurationTemplateUnitTypes) {
                        final pt.isa.lynx.localstorage.models.ConfigurationTemplateUnitType configTemplateUnitType;
                        // Templates are matched by API id, and the update mapper is not given
                        // localUnitType.
                        final pt.isa.lynx.localstorage.models.ConfigurationTemplateUnitType configTemplateUnitTypeOnDB = pt.isa.lynx.localstorage.models.ConfigurationTemplateUnitType.findByApiId(config.getId());
                        if (configTemplateUnitTypeOnDB == null) {
                            configTemplateUnitType = ApiToLocalMappers.fromEntity(config, localUnitType);
                        } else {
                            configTemplateUnitType = ApiToLocalMappers.fromEntityUpdate(configTemplateUnitTypeOnDB, config);
                        }
                        configTemplateUnitType.save();
                    }
                }
            }

            SyncLogs.log(R.string.unittypes_finish,false);
            Sync.next();
        }else{
            // Any failure stops the whole sync instead of moving to the next step.
            SyncLogs.log(R.string.unittypes_error,Utils.parseApiErrors(event),true);
            Sync.stop();
        }
    }

    /**
     * Resolves by code; returns null for a null input or an unknown code, warning only in the
     * second case.
     */
    private static UnitProtocol loadUnitProtocol(final pt.isa.lynx.network.models.UnitProtocol unitProtocol) {
        final UnitProtocol localUnitProtocol;

        if (unitProtocol != null) {
            localUnitProtocol = UnitProtocol.findByCode(unitProtocol.getCode());

            if (localUnitProtocol == null) {
                SyncLogs.log(R.string.warning_unit_protocol,unitProtocol.getCode(),false);
            }
        } else {
            localUnitProtocol = null;
        }

        return localUnitProtocol;
    }
}
