/*
 * Fetches the server's unit type hierarchy version and decides whether later sync steps must
 * download the hierarchy again. start queues a GetUnitTypeHierarchyVersionRequest when a user is
 * logged in. callback compares the returned version with the stored one and also checks that
 * several local tables hold data. It writes the outcome to Sync.HAS_NEW_HIERARCHY and the server
 * version to Sync.HIERARCHY_API_VERSION before calling Sync.next(). GetInputTypes reads that flag,
 * so this step must run before it. A failed call or a null result logs the errors and calls
 * Sync.stop(), leaving both Sync fields unchanged.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.models.ConfigurationTemplateDeviceType;
import pt.isa.lynx.localstorage.models.ConfigurationTemplateUnitType;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType;
import pt.isa.lynx.localstorage.models.TagType;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetUnitTypeHierarchyVersionEvent;
import pt.isa.lynx.network.models.HierarchyVersion;
import pt.isa.lynx.network.requests.GetUnitTypeHierarchyVersionRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetHierarchyVersion {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.hierarchy_version_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetUnitTypeHierarchyVersionRequest());
    }

    public static synchronized void callback(GetUnitTypeHierarchyVersionEvent pEvent) {
        HierarchyVersion version = pEvent.getResult();

        if (pEvent.isSuccess() && version != null) {
            /* find out if we have a new update */
            pt.isa.lynx.localstorage.models.HierarchyVersion localHierarchyVersion = pt.isa.lynx.localstorage.models.HierarchyVersion.getCurrentHierarchyVersion();

            // With no stored version, for example on a first sync, the hierarchy is always
            // requested.
            if (localHierarchyVersion == null) {
                Sync.HAS_NEW_HIERARCHY = true;
            } else if (version.getVersion() != localHierarchyVersion.getVersion()) {
                Sync.HAS_NEW_HIERARCHY = true;
            } else { /* same version: check that the local hierarchy data is complete */
                // Even with equal versions the local copy may be incomplete. Each check below
                // forces a download when its table looks empty, and the flag becomes false only
                // when every check passes.
                HierarchyUnitTypeDeviceTypeInputType hierarchyUnitTypeDeviceTypeInputType = ListHelper
                    .firstOfList(HierarchyUnitTypeDeviceTypeInputType.find(HierarchyUnitTypeDeviceTypeInputType.class,
                        "channel_number = ?", "1"));

                if (hierarchyUnitTypeDeviceTypeInputType == null) {
                    Sync.HAS_NEW_HIERARCHY = true;
                } else {
                    List<ConfigurationTemplateUnitType> configurationTemplateUnitTypes = ConfigurationTemplateUnitType.listAll(
                        ConfigurationTemplateUnitType.class);

                    if (configurationTemplateUnitTypes == null || configurationTemplateUnitTypes.isEmpty()) {
                        Sync.HAS_NEW_HIERARCHY = true;
                    } else {
                        List<ConfigurationTemplateDeviceType> configurationTemplateDeviceTypes = ConfigurationTemplateDeviceType.listAll(
                            ConfigurationTemplateDeviceType.class);

                        if (configurationTemplateDeviceTypes == null || configurationTemplateDeviceTypes.isEmpty()) {
                            Sync.HAS_NEW_HIERARCHY = true;
                        } else {
                            List<TagType> tagTypes = TagType.listAll(TagType.class);

                            // Only the first tag type is inspected. If it has no measurement unit,
                            // the hierarchy is requested again, and the other tag types are never
                            // checked.
                            if (tagTypes == null || tagTypes.isEmpty() || tagTypes.get(0).getMeasurementUnit() == null) {
                                Sync.HAS_NEW_HIERARCHY = true;
                            } else {
                                Sync.HAS_NEW_HIERARCHY = false;
                            }
                        }
                    }

                }
            }

            // Stored on every successful response, including when no new hierarchy is needed.
            Sync.HIERARCHY_API_VERSION = version.getVersion();
            SyncLogs.log(R.string.hierarchy_version_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.hierarchy_version_error, Utils.parseApiErrors(pEvent), true);
            Sync.stop();
        }
    }

}
