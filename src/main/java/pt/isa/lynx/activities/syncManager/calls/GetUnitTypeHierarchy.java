/*
 * Mirrors the server's unit type hierarchy into local storage. The hierarchy is a set of unit type
 * and device type pairs; each pair has input-type relations that list sensor types with their tag
 * types, plus configuration templates. start() queues the request only when Sync.HAS_NEW_HIERARCHY
 * is set. callback() first prunes five kinds of local rows against the response, then walks it top
 * down, upserting each pair and, when the pair was saved, its input-type relations, sensor and tag
 * links, and templates. Unit, device, input, sensor and tag types are only looked up by code,
 * never created, so they must already be stored; missing ones are logged and that branch is
 * skipped.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.models.ConfigurationTemplateDeviceType;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.HierarchyInputTypeSensorType;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.SensorType;
import pt.isa.lynx.localstorage.models.SensorTypeTagType;
import pt.isa.lynx.localstorage.models.TagType;
import pt.isa.lynx.localstorage.models.UnitType;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetUnitTypeHierarchyEvent;
import pt.isa.lynx.network.models.HierarchyUnitTypeDeviceType;
import pt.isa.lynx.network.models.HierarchyUnitTypeDeviceTypeInputType;
import pt.isa.lynx.network.requests.GetUnitTypeHierarchyRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetUnitTypeHierarchy {
    /**
     * Uses the same guards as the other sync steps. With no logged user it returns silently
     * without advancing the chain. With no new hierarchy it logs "no changes" and moves on via
     * Sync.next() without sending a request.
     */
    public static synchronized void start() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            return;
        }

        if (!Sync.HAS_NEW_HIERARCHY) {
            SyncLogs.log(R.string.unit_type_hierarchy_no_changes, false);
            Sync.next();
            return;
        }

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.unit_type_hierarchy_starting, false);
        LynxApp.getJobManager().addJobInBackground(new GetUnitTypeHierarchyRequest());
    }

    /**
     * Pruning runs on the rows stored before this callback and compares them with the whole
     * response; only then are rows created or updated, so freshly saved rows are never checked for
     * deletion. A successful empty array deletes every local row of all five kinds and saves none.
     * A failed event or a null result skips both phases, logs the parsed errors and calls
     * Sync.stop().
     */
    public static synchronized void callback(GetUnitTypeHierarchyEvent event) {
        HierarchyUnitTypeDeviceType[] hierarchyUnitTypeDeviceTypes = event.getResult();

        if (event.isSuccess() && hierarchyUnitTypeDeviceTypes != null) {
            /*
            Remove any local relations that are not in the api hierarchy, the innermost relations first
            */
            CleanOldSensorTypeTagTypeRelation(hierarchyUnitTypeDeviceTypes);
            CleanOldHierarchyInputTypeSensorTypeRelation(hierarchyUnitTypeDeviceTypes);
            CleanOldHierarchyUnitTypeDeviceTypeInputTypeRelation(hierarchyUnitTypeDeviceTypes);
            CleanOldConfigurationTemplateDeviceTypeRelation(hierarchyUnitTypeDeviceTypes);
            CleanOldHierarchyUnitTypeDeviceTypeRelation(hierarchyUnitTypeDeviceTypes);

            //Update existing local hierarchy or create new ones
            for (HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType : hierarchyUnitTypeDeviceTypes) {
                // A null return means the pair could not be tied to local unit and device types.
                // Its input types, sensor and tag links and templates are then skipped, and their
                // local rows remain only where the pruning above kept them.
                pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType localHierarchyUnitTypeDeviceType = UpdateOrCreateHierarchyUnitTypeDeviceType(hierarchyUnitTypeDeviceType);

                if (localHierarchyUnitTypeDeviceType != null) {
                    //Update existing local Relation between hierarchy and input type or create new ones
                    UpdateOrCreateHierarchyUnitTypeDeviceTypeInputType(hierarchyUnitTypeDeviceType, localHierarchyUnitTypeDeviceType);
                    //Update existing local configuration templates or create new ones
                    UpdateOrCreateConfigurationTemplateDeviceType(hierarchyUnitTypeDeviceType, localHierarchyUnitTypeDeviceType);
                }
            }


            SyncLogs.log(R.string.unit_type_hierarchy_finish, false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.unit_type_hierarchy_error, Utils.parseApiErrors(event), true);
            Sync.stop();
        }
    }

    /**
     * Keeps a sensor-tag link only if some API sensor type with the same code, under any input
     * type of any pair, lists a tag type with the same code; where the link sits in the hierarchy
     * is not compared. For example, a local link S1-T1 is kept when any API entry for S1 lists
     * tags T2 and T1, and is deleted when no API entry for S1 lists T1.
     */
    private static void CleanOldSensorTypeTagTypeRelation(HierarchyUnitTypeDeviceType[] apiHierarchyUnitTypeDeviceTypes) {
        List<SensorTypeTagType> localRelationSensorTypeTagTypes = SensorTypeTagType.listAll(SensorTypeTagType.class);
        if (localRelationSensorTypeTagTypes != null && localRelationSensorTypeTagTypes.size() > 0) {
            for (SensorTypeTagType localRelationSensorTypeTagType : localRelationSensorTypeTagTypes) {

                boolean existOldSensorTypeTagTypeRelation = false;

                SensorType localSensorType = localRelationSensorTypeTagType.getSensorType();
                TagType localTagType = localRelationSensorTypeTagType.getTagType();

                if (localSensorType != null && localTagType != null) {
                    boolean founded = false;

                    for (HierarchyUnitTypeDeviceType apiHierarchyUnitTypeDeviceType : apiHierarchyUnitTypeDeviceTypes) {
                        if (apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType() != null && !apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType().isEmpty()) {
                            for (HierarchyUnitTypeDeviceTypeInputType apiRelationBetweenHierarchyAndInputType : apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType()) {
                                if (apiRelationBetweenHierarchyAndInputType.getSensorTypes() != null && !apiRelationBetweenHierarchyAndInputType.getSensorTypes().isEmpty()) {
                                    for (pt.isa.lynx.network.models.SensorType apiSensorType : apiRelationBetweenHierarchyAndInputType.getSensorTypes()) {
                                        if (apiSensorType.getTagTypes() != null && !apiSensorType.getTagTypes().isEmpty()) {
                                            for (pt.isa.lynx.network.models.TagType apiTagType : apiSensorType.getTagTypes()) {
                                                // Both codes must match on the same API sensor
                                                // entry. The break checks after each loop carry a
                                                // match outward, so the scan stops at the first hit.
                                                if (localSensorType.getCode().equals(apiSensorType.getCode()) && localTagType.getCode().equals(apiTagType.getCode())) {
                                                    founded = true;
                                                    break;
                                                }
                                            }

                                            if (founded) {
                                                break;
                                            }
                                        }
                                    }

                                    if (founded) {
                                        break;
                                    }
                                }
                            }

                            if (founded) {
                                break;
                            }
                        }
                    }

                    existOldSensorTypeTagTypeRelation = founded;
                }

                // The flag is still false both when no match was found and when the local sensor
                // or tag type was null, so both cases are deleted.
                if (!existOldSensorTypeTagTypeRelation) {
                    localRelationSensorTypeTagType.delete();
                }
            }
        }
    }

    /**
     * Keeps an input-type to sensor link only if the API relation whose id equals the local parent
     * relation's API id lists a sensor type with the same code. For example, a link under the
     * relation with API id 7 to sensor S2 survives when API relation 7 lists S2. It is deleted if
     * S2 appears only under relation 8. A link with no local parent relation or no local sensor
     * type is deleted.
     */
    private static void CleanOldHierarchyInputTypeSensorTypeRelation(HierarchyUnitTypeDeviceType[] apiHierarchyUnitTypeDeviceTypes) {
        List<HierarchyInputTypeSensorType> localRelationsInputSensorTypes = HierarchyInputTypeSensorType.listAll(HierarchyInputTypeSensorType.class);
        if (localRelationsInputSensorTypes != null && localRelationsInputSensorTypes.size() > 0) {
            for (HierarchyInputTypeSensorType localRelationsInputSensorType : localRelationsInputSensorTypes) {

                boolean existOldHierarchyInputTypeSensorTypeRelation = false;

                pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType localhierarchyUnitTypeDeviceTypeInputType = localRelationsInputSensorType.getHierarchyInputType();
                SensorType localSensorType = localRelationsInputSensorType.getSensorType();

                if (localhierarchyUnitTypeDeviceTypeInputType != null && localSensorType != null) {
                    boolean founded = false;

                    for (HierarchyUnitTypeDeviceType apiHierarchyUnitTypeDeviceType : apiHierarchyUnitTypeDeviceTypes) {
                        if (apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType() != null && !apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType().isEmpty()) {
                            for (HierarchyUnitTypeDeviceTypeInputType apiRelationBetweenHierarchyAndInputType : apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType()) {
                                if (apiRelationBetweenHierarchyAndInputType.getSensorTypes() != null && !apiRelationBetweenHierarchyAndInputType.getSensorTypes().isEmpty()) {
                                    for (pt.isa.lynx.network.models.SensorType apiSensorType : apiRelationBetweenHierarchyAndInputType.getSensorTypes()) {
                                        // The relation id and the sensor code must match within
                                        // the same pair of entries, so a sensor with the right
                                        // code under a relation with another id does not count.
                                        if (apiRelationBetweenHierarchyAndInputType.getId() == localhierarchyUnitTypeDeviceTypeInputType.getApiId() && localSensorType.getCode().equals(apiSensorType.getCode())) {
                                            founded = true;
                                            break;
                                        }
                                    }

                                    if (founded) {
                                        break;
                                    }
                                }
                            }

                            if (founded) {
                                break;
                            }
                        }
                    }

                    existOldHierarchyInputTypeSensorTypeRelation = founded;
                }

                if (!existOldHierarchyInputTypeSensorTypeRelation) {
                    localRelationsInputSensorType.delete();
                }

            }
        }
    }

    /**
     * Keeps a local input-type relation only if some API relation has the same id and an input
     * type with the same code. The local parent pair is only checked for null; it is not compared
     * with the API pair that holds the relation. Relations missing a local parent or input type
     * are deleted.
     */
    private static void CleanOldHierarchyUnitTypeDeviceTypeInputTypeRelation(HierarchyUnitTypeDeviceType[] apiHierarchyUnitTypeDeviceTypes) {
        List<pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType> localRelationBetweenHierarchyAndInputTypes = pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType.listAll(pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType.class);
        if (localRelationBetweenHierarchyAndInputTypes != null && localRelationBetweenHierarchyAndInputTypes.size() > 0) {
            for (pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType localRelationBetweenHierarchyAndInputType : localRelationBetweenHierarchyAndInputTypes) {

                boolean existOldHierarchyUnitTypeDeviceTypeInputTypeRelation = false;

                pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType localHierarchyUnitTypeDeviceType = localRelationBetweenHierarchyAndInputType.getHierarchyUnitTypeDeviceType();
                InputType localInputType = localRelationBetweenHierarchyAndInputType.getInputType();

                if (localHierarchyUnitTypeDeviceType != null && localInputType != null) {
                    boolean founded = false;

                    for (HierarchyUnitTypeDeviceType apiHierarchyUnitTypeDeviceType : apiHierarchyUnitTypeDeviceTypes) {
                        if (apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType() != null && !apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType().isEmpty()) {
                            for (HierarchyUnitTypeDeviceTypeInputType apiRelationBetweenHierarchyAndInputType : apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType()) {
                                // An API relation without an input type is passed over, so a
                                // matching id alone is not enough to keep the local row.
                                if (apiRelationBetweenHierarchyAndInputType.getInputType() != null && apiRelationBetweenHierarchyAndInputType.getId() == localRelationBetweenHierarchyAndInputType.getApiId() && apiRelationBetweenHierarchyAndInputType.getInputType().getCode().equals(localInputType.getCode())) {
                                    founded = true;
                                    break;
                                }
                            }

                            if (founded) {
                                break;
                            }
                        }
                    }

                    existOldHierarchyUnitTypeDeviceTypeInputTypeRelation = founded;
                }

                if (!existOldHierarchyUnitTypeDeviceTypeInputTypeRelation) {
                    localRelationBetweenHierarchyAndInputType.delete();
                }
            }
        }
    }

    /**
     * Keeps a template only if some API template has the same API id and points to a hierarchy id
     * equal to the local parent's API id. A template without a local parent never matches and is
     * deleted.
     */
    private static void CleanOldConfigurationTemplateDeviceTypeRelation(HierarchyUnitTypeDeviceType[] apiHierarchyUnitTypeDeviceTypes) {
        List<ConfigurationTemplateDeviceType> localConfigurationTemplateDeviceTypes = ConfigurationTemplateDeviceType.listAll(ConfigurationTemplateDeviceType.class);
        if (localConfigurationTemplateDeviceTypes != null && localConfigurationTemplateDeviceTypes.size() > 0) {
            for (ConfigurationTemplateDeviceType configurationTemplateDeviceType : localConfigurationTemplateDeviceTypes) {

                boolean existsOldHierarchyUnitTypeDeviceTypeRelation = false;

                pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType localHierarchyUnitTypeDeviceType = configurationTemplateDeviceType.getHierarchyUnitTypeDeviceType();

                boolean hasTemplate = false;
                for (HierarchyUnitTypeDeviceType apiHierarchyUnitTypeDeviceType : apiHierarchyUnitTypeDeviceTypes) {
                    if (apiHierarchyUnitTypeDeviceType.getConfigurationTemplateDeviceTypes() != null && !apiHierarchyUnitTypeDeviceType.getConfigurationTemplateDeviceTypes().isEmpty()) {
                        for (pt.isa.lynx.network.models.ConfigurationTemplateDeviceType apiConfigurationTemplateDeviceType : apiHierarchyUnitTypeDeviceType.getConfigurationTemplateDeviceTypes()) {
                            // For example, a local template with API id 12 whose parent has API id
                            // 4 is kept when some API pair lists template 12 carrying hierarchy id
                            // 4. It is deleted if template 12 now carries hierarchy id 5.
                            if (localHierarchyUnitTypeDeviceType != null && configurationTemplateDeviceType.getApiId() == apiConfigurationTemplateDeviceType.getId() && apiConfigurationTemplateDeviceType.getHierarchyUnitTypeDeviceTypeId() == localHierarchyUnitTypeDeviceType.getApiId()) {
                                hasTemplate = true;
                                break;
                            }
                        }

                        if (hasTemplate) {
                            break;
                        }
                    }
                }

                existsOldHierarchyUnitTypeDeviceTypeRelation = hasTemplate;

                if (!existsOldHierarchyUnitTypeDeviceTypeRelation) {
                    configurationTemplateDeviceType.delete();
                }

            }
        }
    }

    /**
     * Keeps a local pair only if some API entry has a unit type and a device type with the same
     * codes. Ids are not compared here, while the upsert below finds pairs by API id. A local pair
     * missing either type is deleted.
     */
    private static void CleanOldHierarchyUnitTypeDeviceTypeRelation(HierarchyUnitTypeDeviceType[] apiHierarchyUnitTypeDeviceTypes) {
        List<pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType> localHierarchyUnitTypeDeviceTypes = pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType.listAll(pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType.class);
        if (localHierarchyUnitTypeDeviceTypes != null && localHierarchyUnitTypeDeviceTypes.size() > 0) {
            for (pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType localHierarchyUnitTypeDeviceType : localHierarchyUnitTypeDeviceTypes) {

                boolean existsOldUnitTypeDeviceTypeRelationRelation = false;

                UnitType localUnitType = localHierarchyUnitTypeDeviceType.getUnitType();
                DeviceType localDeviceType = localHierarchyUnitTypeDeviceType.getDeviceType();

                if (localUnitType != null && localDeviceType != null) {
                    for (HierarchyUnitTypeDeviceType apiHierarchyUnitTypeDeviceType : apiHierarchyUnitTypeDeviceTypes) {
                        pt.isa.lynx.network.models.UnitType apiUnitType = apiHierarchyUnitTypeDeviceType.getUnitType();
                        pt.isa.lynx.network.models.DeviceType entityDeviceType = apiHierarchyUnitTypeDeviceType.getDeviceType();

                        // For example, local pair (U1, D3) stays when any API entry carries unit
                        // type U1 and device type D3, whatever that entry's id.
                        if (apiUnitType != null && apiUnitType.getCode().equals(localUnitType.getCode()) && entityDeviceType != null && entityDeviceType.getCode().equals(localDeviceType.getCode())) {
                            existsOldUnitTypeDeviceTypeRelationRelation = true;
                            break;
                        }
                    }
                }

                if (!existsOldUnitTypeDeviceTypeRelationRelation) {
                    localHierarchyUnitTypeDeviceType.delete();
                }

            }
        }
    }

    /**
     * Returns the saved local pair, or null when the API entry lacks a device or unit type or when
     * either code has no local match. The device type is checked before the unit type, so only the
     * first problem found is logged. An existing pair is found by API id and updated through
     * fromEntityUpdate; otherwise fromEntity builds a new one. Both are given the local unit and
     * device types.
     */
    private static pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType UpdateOrCreateHierarchyUnitTypeDeviceType(HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceType) {
        if (hierarchyUnitTypeDeviceType.getDeviceType() == null) {
            SyncLogs.log(R.string.unit_type_hierarchy_without_device_type, hierarchyUnitTypeDeviceType.getId(), false);
            return null;
        }

        DeviceType deviceType = DeviceType.findByCode(hierarchyUnitTypeDeviceType.getDeviceType().getCode());
        if (deviceType == null) {
            //This may happen if the sync by some reason mishaps the order to sync device type before unit type hierarchy
            SyncLogs.log(R.string.warning_device_type, hierarchyUnitTypeDeviceType.getDeviceType().getCode(), false);
            return null;
        }

        if (hierarchyUnitTypeDeviceType.getUnitType() == null) {
            SyncLogs.log(R.string.unit_type_hierarchy_without_unit_type, hierarchyUnitTypeDeviceType.getId(), false);
            return null;
        }

        UnitType unitType = UnitType.findByCode(hierarchyUnitTypeDeviceType.getUnitType().getCode());
        if (unitType == null) {
            //This may happen if the sync by some reason mishaps the order to sync unit type before unit type hierarchy
            SyncLogs.log(R.string.warning_unit_type, hierarchyUnitTypeDeviceType.getUnitType().getCode(), false);
            return null;
        }

        pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType localHierarchyUnitTypeDeviceType = pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeByApiId(hierarchyUnitTypeDeviceType.getId());
        pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType updatedHierarchyUnitTypeDeviceType;
        if (localHierarchyUnitTypeDeviceType == null) {
            updatedHierarchyUnitTypeDeviceType = ApiToLocalMappers.fromEntity(hierarchyUnitTypeDeviceType, unitType, deviceType);
        } else {
            updatedHierarchyUnitTypeDeviceType = ApiToLocalMappers.fromEntityUpdate(hierarchyUnitTypeDeviceType, localHierarchyUnitTypeDeviceType, unitType, deviceType);
        }
        // Saved before returning because the caller passes this object on as the parent of
        // input-type relations and templates.
        updatedHierarchyUnitTypeDeviceType.save();

        return updatedHierarchyUnitTypeDeviceType;
    }

    /**
     * Handles each API input-type relation whose input type is known locally: it upserts the local
     * relation by API id under the given local pair, saves it, then syncs its sensor types. A
     * relation with no input type or an unknown input type code is logged and skipped, together
     * with its sensor and tag types.
     */
    private static void UpdateOrCreateHierarchyUnitTypeDeviceTypeInputType(HierarchyUnitTypeDeviceType apiHierarchyUnitTypeDeviceType, pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType localHierarchyUnitTypeDeviceType) {
        if (apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType() != null && !apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType().isEmpty()) {
            for (HierarchyUnitTypeDeviceTypeInputType apiRelationBetweenHierarchyAndInputType : apiHierarchyUnitTypeDeviceType.getHierarchyUnitTypeDeviceTypeInputType()) {
                if(apiRelationBetweenHierarchyAndInputType.getInputType() == null) {
                    SyncLogs.log(R.string.unit_type_hierarchy_without_input_type, apiHierarchyUnitTypeDeviceType.getId(), false);
                    continue;
                }
                InputType inputType = InputType.findByCode(apiRelationBetweenHierarchyAndInputType.getInputType().getCode());
                if(inputType == null) {
                    //This may happen if the sync by some reason mishaps the order to sync input type before unit type hierarchy
                    SyncLogs.log(R.string.warning_input_type, apiRelationBetweenHierarchyAndInputType.getInputType().getCode(), false);
                    continue;
                }

                // Found by API id, so the same local row is reused across syncs; fromEntityUpdate
                // is also given the current local pair and input type.
                pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType localHierarchyUnitTypeDeviceTypeInputType = pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType.getHierarchyUnitTypeDeviceTypeInputTypeByApiId(apiRelationBetweenHierarchyAndInputType.getId());

                pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType updatedHierarchyUnitTypeDeviceTypeInputType;
                if(localHierarchyUnitTypeDeviceTypeInputType == null) {
                    updatedHierarchyUnitTypeDeviceTypeInputType = ApiToLocalMappers.fromEntity(apiRelationBetweenHierarchyAndInputType, localHierarchyUnitTypeDeviceType, inputType);
                }
                else {
                    updatedHierarchyUnitTypeDeviceTypeInputType = ApiToLocalMappers.fromEntityUpdate(apiRelationBetweenHierarchyAndInputType, localHierarchyUnitTypeDeviceTypeInputType, localHierarchyUnitTypeDeviceType, inputType);
                }
                // The saved local relation, not the API one, is what the sensor-type step links
                // sensor types to.
                updatedHierarchyUnitTypeDeviceTypeInputType.save();

                //Get also every sensor type asociated with this input type
                UpdateOrCreateHierarchyInputTypeSensorType(updatedHierarchyUnitTypeDeviceTypeInputType, apiRelationBetweenHierarchyAndInputType);
            }
        }
    }

    /**
     * Upserts each API template by its API id under the given local pair. Every listed template is
     * saved and none is skipped, because no type lookup by code is involved.
     */
    private static void UpdateOrCreateConfigurationTemplateDeviceType(HierarchyUnitTypeDeviceType apiHierarchyUnitTypeDeviceType, pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType localHierarchyUnitTypeDeviceType) {
        if (apiHierarchyUnitTypeDeviceType.getConfigurationTemplateDeviceTypes() != null && !apiHierarchyUnitTypeDeviceType.getConfigurationTemplateDeviceTypes().isEmpty()) {
            for (pt.isa.lynx.network.models.ConfigurationTemplateDeviceType configurationTemplateDeviceType : apiHierarchyUnitTypeDeviceType.getConfigurationTemplateDeviceTypes()) {
                ConfigurationTemplateDeviceType localConfigurationTemplateDeviceType = ConfigurationTemplateDeviceType.getConfigurationTemplateDeviceTypeByApiId(configurationTemplateDeviceType.getId());

                ConfigurationTemplateDeviceType updatedConfigurationTemplateDeviceType;
                if (localConfigurationTemplateDeviceType == null) {
                    updatedConfigurationTemplateDeviceType = ApiToLocalMappers.fromEntity(configurationTemplateDeviceType, localHierarchyUnitTypeDeviceType);
                } else {
                    updatedConfigurationTemplateDeviceType = ApiToLocalMappers.fromEntityUpdate(configurationTemplateDeviceType, localConfigurationTemplateDeviceType, localHierarchyUnitTypeDeviceType);
                }
                updatedConfigurationTemplateDeviceType.save();
            }
        }
    }

    /**
     * Returns at once when either argument is null or the API relation lists no sensor types. For
     * each API sensor type found locally by code, it adds a link to the relation unless
     * HierarchyInputTypeSensorType.exists returns a match, so a link already present is not added
     * again. An unknown sensor code is logged and skipped, and its tag types are then not
     * processed.
     */
    private static void UpdateOrCreateHierarchyInputTypeSensorType(pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType updatedHierarchyUnitTypeDeviceTypeInputType, HierarchyUnitTypeDeviceTypeInputType apiRelationBetweenHierarchyAndInputType) {
        if (updatedHierarchyUnitTypeDeviceTypeInputType == null || apiRelationBetweenHierarchyAndInputType == null || apiRelationBetweenHierarchyAndInputType.getSensorTypes() == null || apiRelationBetweenHierarchyAndInputType.getSensorTypes().isEmpty())
            return;

        for (pt.isa.lynx.network.models.SensorType apiSensorType : apiRelationBetweenHierarchyAndInputType.getSensorTypes()) {
            SensorType sensorType = SensorType.findByCode(apiSensorType.getCode());
            if (sensorType == null) {
                SyncLogs.log(R.string.warning_sensor_type, apiSensorType.getCode(), false);
                continue;
            }

            // Tag types are still synced below when the link already existed, so new tags still
            // reach a sensor type that was linked before.
            if (HierarchyInputTypeSensorType.exists(updatedHierarchyUnitTypeDeviceTypeInputType, sensorType) == null) {
                updatedHierarchyUnitTypeDeviceTypeInputType.addSensorType(sensorType);
            }

            //Get also every tag type asociated with this sensor type
            UpdateOrCreateSensorTypeTagType(apiSensorType, sensorType);

        }
    }

    /**
     * Links each API tag type found locally by code to the local sensor type, unless
     * SensorTypeTagType.exists already returns a match; unknown tag codes are logged and skipped.
     * Links belong to the sensor type itself, so a sensor type listed under several input types
     * collects the union of their tag types, which matches the position-free check in the
     * sensor-tag pruning.
     */
    private static void UpdateOrCreateSensorTypeTagType(pt.isa.lynx.network.models.SensorType apiSensorType, SensorType updatedSensorType) {
        if (apiSensorType.getTagTypes() != null && !apiSensorType.getTagTypes().isEmpty()) {
            for (pt.isa.lynx.network.models.TagType apiTagType : apiSensorType.getTagTypes()) {
                TagType tagType = TagType.findByCode(apiTagType.getCode());
                if (tagType == null) {
                    SyncLogs.log(R.string.warning_tag_type, apiTagType.getCode(), false);
                    continue;
                }

                if (SensorTypeTagType.exists(updatedSensorType, tagType) == null) {
                    updatedSensorType.addTagType(tagType);
                }
            }
        }
    }
}
