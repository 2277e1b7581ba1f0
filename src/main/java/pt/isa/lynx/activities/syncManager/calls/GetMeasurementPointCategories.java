/*
 * Mirrors the server's measurement point categories into local storage and rebuilds each
 * category's links to measurement point types. start guards on a logged user and queues a
 * GetMeasurementPointCategoriesRequest. callback first deletes local categories whose code is
 * absent from the result, clearing their type links before the row itself. It then creates or
 * updates each returned category, saves it, drops all its type links and re-adds one link per
 * returned type code that exists locally. Unknown codes are logged and skipped. Type lookups read
 * only local storage, so measurement point types must be synced earlier. Success calls
 * Sync.next(); a failure or a null result calls Sync.stop().
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.models.MeasurementPointCategoryMeasurementPointType;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMeasurementPointCategoriesEvent;
import pt.isa.lynx.network.models.MeasurementPointCategory;
import pt.isa.lynx.network.models.MeasurementPointType;
import pt.isa.lynx.network.requests.GetMeasurementPointCategoriesRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public class GetMeasurementPointCategories {

    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.measurement_point_categories_starting, false);

        LynxApp.getJobManager().addJobInBackground(new GetMeasurementPointCategoriesRequest());
    }

    public static synchronized void callback(GetMeasurementPointCategoriesEvent pEvent) {
        MeasurementPointCategory[] list = pEvent.getResult();

        if (pEvent.isSuccess() && list != null) {

            List<pt.isa.lynx.localstorage.models.MeasurementPointCategory> listForDeletion = pt.isa.lynx.localstorage.models.MeasurementPointCategory
                    .listAll(pt.isa.lynx.localstorage.models.MeasurementPointCategory.class);
            if (listForDeletion != null && listForDeletion.size() > 0) {
                // Example: local codes C1 and C2 with returned code C2 remove C1 together with its
                // type links, and C2 is updated in the loop below.
                for (pt.isa.lynx.localstorage.models.MeasurementPointCategory localEntity : listForDeletion) {
                    boolean found = false;
                    for (MeasurementPointCategory apiEntity : list) {
                        if (localEntity.getCode().equals(apiEntity.getCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // The type links are cleared first, so they are removed along with the
                        // category rather than left behind.
                        localEntity.removeAllTypes();
                        localEntity.delete();
                    }
                }
            }

            for (MeasurementPointCategory apiEntity : list) {
                pt.isa.lynx.localstorage.models.MeasurementPointCategory measurementPointCategory = pt.isa.lynx.localstorage.models.MeasurementPointCategory
                        .findByCode(apiEntity.getCode());
                if (measurementPointCategory == null) {
                    measurementPointCategory = ApiToLocalMappers.fromEntity(apiEntity);
                } else {
                    measurementPointCategory = ApiToLocalMappers.fromEntityUpdate(apiEntity, measurementPointCategory);
                }

                // Saved before the links are rebuilt, so a newly created category is already
                // stored when links to it are made.
                measurementPointCategory.save();

                // Links are rebuilt from scratch on every sync. For example, a category stored
                // with types T1 and T2 and returned with T2 and T3 ends up linked to T2 and T3,
                // provided both exist locally. A null or empty type list leaves the category with
                // no links.
                measurementPointCategory.removeAllTypes();
                List<MeasurementPointType> apiMeasurementPointTypes = apiEntity.getMeasurementPointTypes();
                if (apiMeasurementPointTypes != null && !apiMeasurementPointTypes.isEmpty()) {
                    for (MeasurementPointType apiMeasurementPointType : apiMeasurementPointTypes) {

                        pt.isa.lynx.localstorage.models.MeasurementPointType localMeasurementPointType = pt.isa.lynx.localstorage.models.MeasurementPointType
                                .findByCode(apiMeasurementPointType.getCode());

                        // A type code with no local row is logged and skipped rather than failing
                        // the step, so the category keeps only the links that could be resolved.
                        if (localMeasurementPointType == null) {
                            SyncLogs.log(R.string.warning_measurement_point_type, apiMeasurementPointType.getCode(), false);
                        } else {
                            MeasurementPointCategoryMeasurementPointType measurementPointCategoryMeasurementPointType = MeasurementPointCategoryMeasurementPointType
                                    .exists(measurementPointCategory, localMeasurementPointType);
                            if (measurementPointCategoryMeasurementPointType == null) {
                                measurementPointCategory.addMeasurementPointType(localMeasurementPointType);
                            }
                        }
                    }
                }
            }

            // Reached only after every returned category has been saved and relinked.
            SyncLogs.log(R.string.measurement_point_categories_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.measurement_point_categories_error, Utils.parseApiErrors(pEvent), true);
            Sync.stop();
        }
    }

}
