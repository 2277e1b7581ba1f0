/*
 * Pulls the logged-in user's field operations from the API one page at a time and mirrors them
 * into local storage. start queues the request for page 1, and the job manager hands each page to
 * callback. callback upserts the page's customers first, then leaves, refreshes or rebuilds each
 * local job along with its site, measurement points, units, devices, tags and possible reasons,
 * and finally queues the next page. State in Sync (the received list and the JOBS_SKIPPED and
 * NEWJOBS counters) builds up across pages. Only after the last page are stale customers and jobs
 * removed, the list cleared and Sync.next called; any failed page calls Sync.stop.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.Customer;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.FieldOperationReason;
import pt.isa.lynx.localstorage.models.FieldOperationType;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey;
import pt.isa.lynx.localstorage.models.MeasurementPointType;
import pt.isa.lynx.localstorage.models.MeasurementUnit;
import pt.isa.lynx.localstorage.models.MeasurementUnitCategory;
import pt.isa.lynx.localstorage.models.SensorType;
import pt.isa.lynx.localstorage.models.Setting;
import pt.isa.lynx.localstorage.models.SimCard;
import pt.isa.lynx.localstorage.models.SiteUser;
import pt.isa.lynx.localstorage.models.TagType;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.UnitType;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetUserFieldOperationsEvent;
import pt.isa.lynx.network.models.CustomerMeasurementUnit;
import pt.isa.lynx.network.models.CustomerSetting;
import pt.isa.lynx.network.models.FieldOperation;
import pt.isa.lynx.network.models.FieldOperationPossibleReason;
import pt.isa.lynx.network.models.MeasurementPoint;
import pt.isa.lynx.network.models.MeasurementPointAttribute;
import pt.isa.lynx.network.models.PaginationEntity;
import pt.isa.lynx.network.models.Site;
import pt.isa.lynx.network.models.Tag;
import pt.isa.lynx.network.models.User;
import pt.isa.lynx.network.requests.GetUserFieldOperationsRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

/**
 * Has only static members and is abstract, so it is used through the class itself; the public
 * entry points are synchronized on the class, so a page callback and a cleanJobs call never run at
 * the same time.
 */
public abstract class GetUserFieldOperations
{
    /**
     * Used for the first request and for every follow-up page, so it sets how many callbacks a
     * full sync takes; if the server honours it, 45 operations arrive as pages of 20, 20 and 5,
     * which is three callbacks.
     */
    private static final int pageSize = 20;

    /**
     * Starts the job to get the fieldOperations for the current User, specified by the ID
     */
    public static synchronized void start()
    {
        // With no logged user there is nothing to sync, so this returns before the animation, the
        // log and the request, and it calls neither Sync.stop nor Sync.next.
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null)
            return;

        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.field_operations_starting, false);
        // Page numbering starts at 1 here; every later page number is worked out in callback as
        // pagination.getPageNumber() + 1.
        LynxApp.getJobManager().addJobInBackground(new GetUserFieldOperationsRequest(1, pageSize));

    }

    /**
     * Callback for the Job
     *
     * @param event the Event Object
     */
    public static synchronized void callback(GetUserFieldOperationsEvent event)
    {
        // Runs once per page, on every page of the same sync, so everything below must be able to
        // repeat across pages without losing what earlier pages stored.
        PaginationEntity<FieldOperation> pagination = event.getResult();

        // An unsuccessful event, a missing page or list, or a user who logged out meanwhile all
        // end the whole sync with the parsed API errors. Records saved by earlier pages stay in
        // place, and the received list is not cleared on this path.
        if (!event.isSuccess() || pagination == null || pagination.getList() == null || SessionsManager.LOCAL_STORAGE_LOGGED_USER == null)
        {
            SyncLogs.log(R.string.field_operations_error, Utils.parseApiErrors(event), true);
            Sync.stop();
            return;
        }

        // The total count is logged once per sync, on the first page only.
        if (pagination.isFirstPage())
            SyncLogs.log(R.string.field_operations_count, pagination.getTotalItemCount(), false);

        FieldOperation[] fieldOperations = pagination.getList();

        // All customers on the page are upserted before the loop, so the Customer.findByApiId
        // lookup for each operation's site finds a stored record.
        HandleCustomers(fieldOperations);

        for(FieldOperation fieldOperation : fieldOperations)
        {
            // Added to the received list before the skip check, so cleanJobs at the end keeps
            // local jobs that were skipped because the jobs screen was open.
            Sync.addFieldOperationToReceivedByApi(fieldOperation);

            // Get the Local FieldOperation given by MY ID and the ActiveUserID
            pt.isa.lynx.localstorage.models.FieldOperation localFieldOperation =
                    pt.isa.lynx.localstorage.models.FieldOperation.findByApiIdAndUserId(fieldOperation.getId(), SessionsManager.LOCAL_STORAGE_LOGGED_USER);

            // Jobs are not touched while the jobs screen is open
            if(JobsActivity.isActive)
            {
                // A skipped operation is not recorded by addFieldOperationToSync and is not
                // counted as new, but it stays in the received list.
                Sync.JOBS_SKIPPED++;
                continue;
            }

            // An existing local job that is not started, still OPEN and NOT_SYNCED is deleted with
            // its whole hierarchy and then rebuilt below from the API data. Any other existing job
            // only has its schedule refreshed. A job that is not found locally counts toward
            // NEWJOBS.
            Sync.addFieldOperationToSync(fieldOperation.getId());

            // If I did not find it I must create a new one.
            if (localFieldOperation != null)
            {
                // If it is not already started it should be deleted
                if ((localFieldOperation.isStarted() == false) && (localFieldOperation.getState() == JobState.OPEN) && (localFieldOperation.getSyncState() == SyncState.NOT_SYNCED))
                    pt.isa.lynx.localstorage.models.FieldOperation.deleteFieldOperationHierarchy(localFieldOperation);

                // If job is already started it should only update the dateSchedule
                else
                {
                    // A started, closed or already synced job keeps its local work; the continue
                    // skips the site, unit and reason rebuilding, so only dateSchedule changes.
                    localFieldOperation.setDateSchedule(fieldOperation.getDateSchedule());
                    localFieldOperation.save();
                    continue;
                }
            }
            else
                Sync.NEWJOBS++;


            // May be null when the type code is unknown locally; the job is still created, just
            // without a type.
            FieldOperationType fieldOperationType = HandleFieldOperationTypes(fieldOperation);
            pt.isa.lynx.localstorage.models.Site localSite = null;

            // The site is optional; without one, no customer, measurement points or units are
            // touched and the job is saved with a null site.
            if (fieldOperation.getSite() != null)
            {
                Customer localCustomer = null;
                // HandleCustomers has already stored this customer, so this lookup normally
                // succeeds; if the operation's site has no customer, the site is built with a null
                // customer.
                if (fieldOperation.getSite().getCustomer() != null)
                    localCustomer = Customer.findByApiId(fieldOperation.getSite().getCustomer().getId());

                // Order matters: the site is saved first so children can point to it. Measurement
                // points come before units because tags under the units' devices find their point
                // through getMeasurementPoint, which only looks up points and never creates them;
                // swapping the two calls would leave new tags without a point.
                localSite = UpdateOrCreateSite(fieldOperation, localCustomer);
                UpdateOrCreateMeasurementPoints(fieldOperation.getSite(), localSite);
                UpdateOrCreateUnits(fieldOperation, localSite);
            }

            // Every rebuilt or new job starts OPEN and NOT_SYNCED and is owned by the logged user.
            pt.isa.lynx.localstorage.models.FieldOperation newLocalFieldOperation =
                    ApiToLocalMappers.fromEntity(
                            fieldOperation,
                            fieldOperationType,
                            JobState.OPEN,
                            SyncState.NOT_SYNCED,
                            SessionsManager.LOCAL_STORAGE_LOGGED_USER,
                            localSite);

            // Saved before UpdateOrCreatePossibleReasons so the reasons are linked to a stored job
            // record.
            newLocalFieldOperation.save();
            UpdateOrCreatePossibleReasons(fieldOperation.getPossibleReasons(), newLocalFieldOperation, localSite);

        }

        // Each further page is a new background job whose result comes back through this same
        // callback, so the end-of-sync work below runs once, on the last page.
        if (pagination.isHasNextPage())
            LynxApp.getJobManager().addJobInBackground(new GetUserFieldOperationsRequest(pagination.getPageNumber() + 1, pageSize));
        else
        {
            // The skipped count is logged only when at least one job was skipped.
            if (Sync.JOBS_SKIPPED > 0)
                SyncLogs.log(R.string.field_operations_skipped_count, Sync.JOBS_SKIPPED, false);

            SyncLogs.log(R.string.field_operations_count_new, Sync.NEWJOBS, false);

            // Both cleanups use the list built up across all pages, not just this page; it is
            // cleared afterwards so a later sync starts from an empty list.
            CleanOldCustomers(Sync.getFieldOperationsReceivedByAPI());

            cleanJobs(Sync.getFieldOperationsReceivedByAPI());
            Sync.clearFieldOperationsReceivedByApi();

            SyncLogs.log(R.string.field_operations_finish, false);
            Sync.next();
        }
    }

    /**
     * A customer shared by several operations on the page is upserted once per operation, and its
     * settings and measurement units are rebuilt each time from that operation's copy.
     */
    private static void HandleCustomers(FieldOperation[] fieldOperations)
    {
        for (FieldOperation fieldOperation : fieldOperations)
            UpdateOrCreateCustomer(fieldOperation);
    }

    /**
     * Deletes every local customer whose API id appears on no received operation's site customer,
     * comparing each customer with each operation. A null list deletes nothing, but an empty list
     * deletes every customer. For example, with local customers 5 and 7 and operations that only
     * reference 5, customer 7 is removed.
     */
    private static void CleanOldCustomers(List<FieldOperation> FieldOperations)
    {
        if (FieldOperations != null)
        {
            List<Customer> localCustomers = Customer.listAll(Customer.class);

            if(localCustomers != null && localCustomers.size() > 0)
            {
                for (Customer localCustomer : localCustomers)
                {
                    boolean deleteCustomer = true;
                    for (FieldOperation apiFieldOperation : FieldOperations)
                    {
                        if ((apiFieldOperation.getSite() != null) &&
                                (apiFieldOperation.getSite().getCustomer() != null) &&
                                (apiFieldOperation.getSite().getCustomer().getId() == localCustomer.getApiId()))
                        {
                            deleteCustomer = false;
                            break;
                        }
                    }

                    if(deleteCustomer)
                    {
                        // The customer's settings and measurement-unit links are removed before
                        // the customer itself is deleted.
                        localCustomer.removeAllCustomerSettings();
                        localCustomer.removeAllCustomerMeasurementUnits();
                        localCustomer.delete();
                    }
                }
            }
        }
    }


    /**
     * For each possible reason with a code known locally, resolves the optional measurement point,
     * unit and device, creating missing ones under the job's site, and attaches them to the new
     * job. Reason codes themselves are only looked up, never created, so an unknown code is logged
     * and skipped. Records that already exist are reused without being updated.
     */
    private static void UpdateOrCreatePossibleReasons(List<FieldOperationPossibleReason> possibleReasons, pt.isa.lynx.localstorage.models.FieldOperation newLocalFieldOperation, pt.isa.lynx.localstorage.models.Site site)
    {
        if ((possibleReasons != null) && (!possibleReasons.isEmpty()))
        {
            for (FieldOperationPossibleReason possibleReason : possibleReasons)
            {
                // A reason without a reason object or code is skipped without a log entry.
                if ((possibleReason.getFieldOperationReason() == null) || (possibleReason.getFieldOperationReason().getCode() == null))
                    continue;

                FieldOperationReason localFieldOperationReason = FieldOperationReason.findByCode(possibleReason.getFieldOperationReason().getCode());

                if (localFieldOperationReason == null)
                {
                    SyncLogs.log(R.string.warning_field_operation_reason, possibleReason.getFieldOperationReason().getCode(), false);
                    continue;
                }

                pt.isa.lynx.localstorage.models.MeasurementPoint localMeasurementPoint = null;
                if( (possibleReason.getMeasurementPoint() != null) && (possibleReason.getMeasurementPoint().getId() != null))
                {
                    // An existing point is reused unchanged; the type is resolved anyway, so an
                    // unknown type code is logged even when nothing is created.
                    localMeasurementPoint = pt.isa.lynx.localstorage.models.MeasurementPoint.findByApiId(possibleReason.getMeasurementPoint().getId());

                    MeasurementPointType type = getMeasurementPointType(possibleReason.getMeasurementPoint());

                    if (localMeasurementPoint == null)
                    {
                        localMeasurementPoint = ApiToLocalMappers.fromEntity(possibleReason.getMeasurementPoint(), type, site);
                        localMeasurementPoint.save();
                    }

                }

                Unit localUnit = null;
                if ( (possibleReason.getUnit() != null) && (possibleReason.getUnit().getId() != null) )
                {
                    // A missing unit is created under the site with no SIM card; an existing unit
                    // is reused unchanged.
                    localUnit = Unit.findUnitByApiId(possibleReason.getUnit().getId());

                    if(localUnit == null)
                    {
                        UnitType unitType = getUnitType(possibleReason.getUnit().getUnitType());
                        localUnit = ApiToLocalMappers.fromEntity(possibleReason.getUnit(), unitType, null, site);
                        localUnit.save();
                    }
                }


                Device localDevice = null;
                if ((possibleReason.getDevice() != null ) && (possibleReason.getDevice().getId() != null) )
                {
                    // A device without a unit drops the whole reason, even if a measurement point
                    // or unit was already resolved; anything created above stays saved.
                    if(possibleReason.getDevice().getUnit() == null)
                    {
                        SyncLogs.log(R.string.warning_device_without_unit, possibleReason.getDevice().getId(), false);
                        continue;
                    }

                    // The device's own unit is resolved or created first because the device lookup
                    // is keyed by the local unit id.
                    Unit localDeviceUnit = Unit.findUnitByApiId(possibleReason.getDevice().getUnit().getId());

                    if( localDeviceUnit == null)
                    {
                        UnitType unitType = getUnitType(possibleReason.getDevice().getUnit().getUnitType());
                        localDeviceUnit = ApiToLocalMappers.fromEntity(possibleReason.getDevice().getUnit(), unitType, null, site);
                        localDeviceUnit.save();
                    }

                    // Keyed by both the device API id and the local unit id, so the same device id
                    // under another unit is a different local record.
                    localDevice = Device.findByApiId(possibleReason.getDevice().getId(), localDeviceUnit.getId());
                    DeviceType deviceType = getDeviceType(possibleReason.getDevice());

                    if(localDevice == null)
                    {
                        localDevice = ApiToLocalMappers.fromEntity(possibleReason.getDevice(), deviceType, localDeviceUnit);
                        localDevice.save();
                    }
                }

                // Any of the point, device and unit may be null here; only the reason is required.
                newLocalFieldOperation.addFieldOperationPossibleReason(localFieldOperationReason, localMeasurementPoint, localDevice, localUnit);
            }

        }

    }

    /**
     * Upserts the operation's customer, then replaces its settings and measurement units with
     * those in the API data. Operations with no site or no customer are ignored.
     */
    private static void UpdateOrCreateCustomer(FieldOperation fieldOperation)
    {
        if ((fieldOperation.getSite() == null) || (fieldOperation.getSite().getCustomer() == null))
            return;

        Customer localCustomer = Customer.findByApiId(fieldOperation.getSite().getCustomer().getId());

        if (localCustomer == null)
            localCustomer = ApiToLocalMappers.fromEntity(fieldOperation.getSite().getCustomer());
        else
            localCustomer = ApiToLocalMappers.fromEntityUpdate(localCustomer, fieldOperation.getSite().getCustomer());

        // Saved before its links are cleared and rebuilt, so the new links point to a stored
        // customer.
        localCustomer.save();

        // Delete all Old entities
        localCustomer.removeAllCustomerSettings();
        // Clearing the old links every time makes the API lists authoritative; a customer whose
        // API data has no settings ends up with none.
        localCustomer.removeAllCustomerMeasurementUnits();

        // Create customer Settings
        List<CustomerSetting> apiCustomerSettings = fieldOperation.getSite().getCustomer().getSettings();
        if ( (apiCustomerSettings != null) && (!apiCustomerSettings.isEmpty()))
        {
            for (CustomerSetting apiCustomerSetting : apiCustomerSettings)
            {
                if (apiCustomerSetting.getSetting() == null)
                    continue;

                // Setting definitions are matched by code and created when missing, but an
                // existing definition is never updated from API data.
                Setting localSetting = Setting.findByCode(apiCustomerSetting.getSetting().getCode());
                if (localSetting == null)
                {
                    localSetting = ApiToLocalMappers.fromEntity(apiCustomerSetting.getSetting());
                    localSetting.save();
                }

                // exists returns null when no link is present, so a setting listed twice in the
                // API data is linked once and the first value wins.
                if (pt.isa.lynx.localstorage.models.CustomerSetting.exists(localCustomer, localSetting) == null)
                    localCustomer.addCustomerSetting(localSetting, apiCustomerSetting.getValue());
            }

        }


        // Create customer Measurement Units
        List<CustomerMeasurementUnit> apiCustomerMeasurementUnits = fieldOperation.getSite().getCustomer().getMeasurementUnits();
        if ( (apiCustomerMeasurementUnits != null) && (!apiCustomerMeasurementUnits.isEmpty()))
        {
            for (CustomerMeasurementUnit apiCustomerMeasurementUnit : apiCustomerMeasurementUnits)
            {
                if (apiCustomerMeasurementUnit.getMeasurementUnit() == null)
                    continue;

                // Measurement units follow the same rule as settings: they are matched by code,
                // created when missing and never updated.
                MeasurementUnit localMeasurementUnit = MeasurementUnit.findByCode(apiCustomerMeasurementUnit.getMeasurementUnit().getCode());
                if (localMeasurementUnit == null)
                {
                    localMeasurementUnit = ApiToLocalMappers.fromEntity(apiCustomerMeasurementUnit.getMeasurementUnit());
                    localMeasurementUnit.save();
                }

                MeasurementUnitCategory localMeasurementUnitCategory = null;
                // The category is optional; when it is absent, null is passed both to the
                // duplicate check and to the new link.
                if (apiCustomerMeasurementUnit.getMeasurementUnit().getMeasurementUnitCategory() != null )
                {
                    localMeasurementUnitCategory = MeasurementUnitCategory.findByCode(apiCustomerMeasurementUnit.getMeasurementUnit().getMeasurementUnitCategory().getCode());
                    if (localMeasurementUnitCategory == null)
                    {
                        localMeasurementUnitCategory = ApiToLocalMappers.fromEntity(apiCustomerMeasurementUnit.getMeasurementUnit().getMeasurementUnitCategory());
                        localMeasurementUnitCategory.save();
                    }
                }

                // A link is identified by the unit and category together, so the same unit with
                // two categories gives two links.
                if (pt.isa.lynx.localstorage.models.CustomerMeasurementUnit.exists(localCustomer, localMeasurementUnit, localMeasurementUnitCategory) == null)
                    localCustomer.addCustomerMeasurementUnit(localMeasurementUnit, localMeasurementUnitCategory);
            }

        }
    }

    /**
     * The site lookup is keyed on both the site API id and the operation API id. The site is
     * created or updated with the given customer, saved, and then has its users rebuilt.
     */
    private static pt.isa.lynx.localstorage.models.Site UpdateOrCreateSite(FieldOperation fieldOperation, Customer customer)
    {
        // Create Site
        pt.isa.lynx.localstorage.models.Site localSite = pt.isa.lynx.localstorage.models.Site.findByApiId(fieldOperation.getSite().getId(), fieldOperation.getId());
        if (localSite == null)
            localSite = ApiToLocalMappers.fromEntity(fieldOperation.getSite(), customer);
        else
            localSite = ApiToLocalMappers.fromEntityUpdate(localSite, fieldOperation.getSite(), customer);

        localSite.save();

        UpdateOrCreateSiteUser(fieldOperation.getSite(), localSite);

        return  localSite;
    }


    /**
     * Removes all of the site's users, then links one local user per API user, creating any user
     * that is missing. Existing users are not updated, and the exists check stops an API user
     * listed twice from being linked twice.
     */
    private static void UpdateOrCreateSiteUser(Site apiSite, pt.isa.lynx.localstorage.models.Site localSite)
    {
        // Delete all Old entities
        localSite.removeAllUsers();

        // Create Site Users
        if ( (apiSite.getUsers() != null) && (!apiSite.getUsers().isEmpty()))
        {
            for (User apiUser : apiSite.getUsers())
            {
                // Try to find the User, if the user does not exist create a new one
                pt.isa.lynx.localstorage.models.User localUser = pt.isa.lynx.localstorage.models.User.findUserByApiId(apiUser.getId());
                if (localUser ==  null)
                {
                    localUser = ApiToLocalMappers.fromEntity(apiUser);
                    localUser.save();
                }

                if (SiteUser.exists(localSite, localUser) == null)
                    localSite.addUser(localUser);
            }

        }

    }

    /**
     * Upserts each unit of the site with its SIM card and devices. It returns the last unit
     * processed, or null when the site lists none; callback does not use the result.
     */
    private static Unit UpdateOrCreateUnits(FieldOperation fieldOperation, pt.isa.lynx.localstorage.models.Site localSite)
    {
        Unit localUnit = null;
        if ( (fieldOperation.getSite().getUnits() != null) && (!fieldOperation.getSite().getUnits().isEmpty()))
        {
            for (pt.isa.lynx.network.models.Unit apiunit : fieldOperation.getSite().getUnits())
            {
                // May be null when the type code is unknown, in which case a warning is logged and
                // the unit is stored without a type.
                UnitType localUnitType = getUnitType(apiunit.getUnitType());

                // The SIM card is upserted before the unit so the unit can reference it; it is
                // null when the API unit has none.
                SimCard localSimCard = UpdateOrCreateSimCard(apiunit.getSimCard());

                localUnit = Unit.findUnitByApiId(apiunit.getId());

                if(localUnit == null)
                    localUnit = ApiToLocalMappers.fromEntity(apiunit, localUnitType,localSimCard, localSite);
                else
                    localUnit = ApiToLocalMappers.fromEntityUpdate(apiunit, localUnit, localUnitType, localSimCard, localSite);

                // The unit must be saved before its devices, because the device lookup uses
                // localUnit.getId().
                localUnit.save();

                UpdateOrCreateDevices(apiunit, localUnit, localSite);
            }
        }

        return localUnit;
    }

    /**
     * Returns null for a null API SIM card. Otherwise it creates the SIM card or updates the
     * stored one, then saves it.
     */
    private static SimCard UpdateOrCreateSimCard(pt.isa.lynx.network.models.SimCard apiSimCard)
    {
        SimCard localSimCard = null;

        if( apiSimCard != null)
        {
            localSimCard = SimCard.findByApiId(apiSimCard.getId());

            if(localSimCard == null)
                localSimCard = ApiToLocalMappers.fromEntity(apiSimCard);
            else
                localSimCard = ApiToLocalMappers.fromEntityUpdate(apiSimCard, localSimCard);

            localSimCard.save();
        }

        return localSimCard;
    }

    /**
     * Creates or updates each API device under the given unit, then its tags. Devices that the API
     * no longer lists are not removed here.
     */
    private static void UpdateOrCreateDevices(pt.isa.lynx.network.models.Unit apiUnit, Unit localUnit, pt.isa.lynx.localstorage.models.Site localSite )
    {
        // Create or Update all devices
        if (apiUnit.getDevices() != null)
        {
            for(pt.isa.lynx.network.models.Device apiDevice : apiUnit.getDevices())
            {
                DeviceType deviceType = getDeviceType(apiDevice);
                // Scoped by the local unit id, so the same device API id under another unit is
                // looked up separately.
                Device localDevice = Device.findByApiId(apiDevice.getId(), localUnit.getId());

                if(localDevice == null)
                    localDevice = ApiToLocalMappers.fromEntity(apiDevice, deviceType, localUnit);
                else
                    localDevice = ApiToLocalMappers.fromEntityUpdate(localDevice, apiDevice, deviceType, localUnit);

                localDevice.save();

                // Tags are handled after the device is saved so they link to a stored device.
                UpdateOrCreateTags(localDevice, apiDevice, localSite);
            }

            // An empty device list still reaches validation and logs the missing-extension
            // warning; a null list skips validation.
            ValidateUnitExtension(apiUnit);
        }

    }

    /**
     * Every lookup below may return null, and the tag is still created or updated with the missing
     * parts left null. Tags that the API no longer lists are not deleted.
     */
    private static void UpdateOrCreateTags(Device localDevice, pt.isa.lynx.network.models.Device apiDevice, pt.isa.lynx.localstorage.models.Site localSite)
    {
        if ((localDevice == null) || (apiDevice == null) || (apiDevice.getTags() == null))
            return;

        // CreateOrUpdate all Tags
        for (Tag apiTag : apiDevice.getTags())
        {
            SensorType sensorType = getSensorType(apiTag);
            TagType tagType = getTagType(apiTag);
            InputType inputType = getInputType(apiTag);
            // Only looks up the point and never creates it, so it relies on
            // UpdateOrCreateMeasurementPoints having run for this site first.
            pt.isa.lynx.localstorage.models.MeasurementPoint localMeasurementPoint = getMeasurementPoint(apiTag);

            pt.isa.lynx.localstorage.models.Tag localTag = pt.isa.lynx.localstorage.models.Tag.findByApiId(apiTag.getId());

            if(localTag == null)
            {
                localTag = ApiToLocalMappers.fromEntity(apiTag, sensorType, tagType, inputType, localDevice, localMeasurementPoint);
            }
            else
            {
                localTag = ApiToLocalMappers.fromEntityUpdate(apiTag, localTag, sensorType, tagType, inputType, localDevice, localMeasurementPoint);
            }

            localTag.save();
        }

    }

    /**
     * Upserts every measurement point of the site under the local site, then its attributes;
     * points missing from the API data are left in place.
     */
    private static void UpdateOrCreateMeasurementPoints(Site apiSite, pt.isa.lynx.localstorage.models.Site localSite)
    {
        if ((apiSite == null) || (apiSite.getMeasurementPoints() == null) || (apiSite.getMeasurementPoints().isEmpty()))
            return;

        // CreateOrUpdate all MeasurementPoints
        for (MeasurementPoint apiMeasurementPoint : apiSite.getMeasurementPoints())
        {
            MeasurementPointType measurementPointType = getMeasurementPointType(apiMeasurementPoint);

            pt.isa.lynx.localstorage.models.MeasurementPoint localMeasurementPoint = pt.isa.lynx.localstorage.models.MeasurementPoint.findByApiId(apiMeasurementPoint.getId());

            if(localMeasurementPoint == null)
            {
                localMeasurementPoint = ApiToLocalMappers.fromEntity(apiMeasurementPoint, measurementPointType, localSite);
            }
            else
            {
                localMeasurementPoint = ApiToLocalMappers.fromEntityUpdate(apiMeasurementPoint, localMeasurementPoint, measurementPointType, localSite);
            }

            // The point is saved before its attributes so they can reference a stored point.
            localMeasurementPoint.save();

            UpdateOrCreateMeasurementPointAttributes(apiMeasurementPoint, localMeasurementPoint);
        }
    }

    /**
     * Upserts each attribute by API id under the given point; an attribute with an unknown key
     * code is stored with a null key.
     */
    private static void UpdateOrCreateMeasurementPointAttributes(MeasurementPoint apiMeasurementPoint, pt.isa.lynx.localstorage.models.MeasurementPoint localMeasurementPoint)
    {
        if ((apiMeasurementPoint == null) ||
                (apiMeasurementPoint.getMeasurementPointAttributes() == null) ||
                (apiMeasurementPoint.getMeasurementPointAttributes().isEmpty()) ||
                (localMeasurementPoint == null))
            return;

        // CreateOrUpdate all MeasurementPointAttributes
        for (MeasurementPointAttribute apiMeasurementPointAttribute : apiMeasurementPoint.getMeasurementPointAttributes())
        {
            MeasurementPointAttributeKey measurementPointAttributeKey = getMeasurementPointAttributeKey(apiMeasurementPointAttribute);

            pt.isa.lynx.localstorage.models.MeasurementPointAttribute localMeasurementPointAttribute = pt.isa.lynx.localstorage.models.MeasurementPointAttribute.findByApiId(apiMeasurementPointAttribute.getId());

            if(localMeasurementPointAttribute == null)
            {
                localMeasurementPointAttribute = ApiToLocalMappers.fromEntity(apiMeasurementPointAttribute, measurementPointAttributeKey, localMeasurementPoint);
            }
            else
            {
                localMeasurementPointAttribute = ApiToLocalMappers.fromEntityUpdate(apiMeasurementPointAttribute, localMeasurementPointAttribute, measurementPointAttributeKey, localMeasurementPoint);
            }

            localMeasurementPointAttribute.save();
        }
    }


    /**
     * Types are reference data that is looked up by code and never created; an unknown code logs a
     * warning and gives null. The other get*Type helpers follow the same pattern.
     */
    private static FieldOperationType HandleFieldOperationTypes(FieldOperation fieldOperation)
    {
        FieldOperationType localFieldOperationType = null;
        if (fieldOperation.getFieldOperationType() != null)
        {
            localFieldOperationType = FieldOperationType.findByCode(fieldOperation.getFieldOperationType().getCode());
            if (localFieldOperationType == null)
                SyncLogs.log(R.string.warning_fieldOperation_type, fieldOperation.getFieldOperationType().getCode(), false);
        }

        return localFieldOperationType;
    }

    /**
     * Unlike the device, sensor, tag and input helpers, this one does not check for a null code
     * before calling findByCode.
     */
    private static UnitType getUnitType(pt.isa.lynx.network.models.UnitType unitType)
    {
        UnitType localType = null;

        if(unitType != null)
        {
            localType = UnitType.findByCode(unitType.getCode());
            if(localType == null)
                SyncLogs.log(R.string.warning_unit_type, unitType.getCode(), false);
        }

        return localType;
    }

    private static DeviceType getDeviceType(pt.isa.lynx.network.models.Device device)
    {
        DeviceType localType = null;

        if( (device != null) && (device.getDeviceType() != null) && (device.getDeviceType().getCode() != null))
        {
            localType = DeviceType.findByCode(device.getDeviceType().getCode());
            if(localType == null)
                SyncLogs.log(R.string.warning_device_type, device.getDeviceType().getCode(), false);
        }

        return localType;
    }

    private static SensorType getSensorType(pt.isa.lynx.network.models.Tag tag)
    {
        SensorType localType = null;

        if( (tag != null) && (tag.getSensorType() != null) && (tag.getSensorType().getCode() != null))
        {
            localType = SensorType.findByCode(tag.getSensorType().getCode());
            if(localType == null)
                SyncLogs.log(R.string.warning_sensor_type, tag.getSensorType().getCode(), false);
        }

        return localType;
    }

    private static TagType getTagType(pt.isa.lynx.network.models.Tag tag)
    {
        TagType localType = null;

        if( (tag != null) && (tag.getTagType() != null) && (tag.getTagType().getCode() != null))
        {
            localType = TagType.findByCode(tag.getTagType().getCode());
            if(localType == null)
                SyncLogs.log(R.string.warning_tag_type, tag.getTagType().getCode(), false);
        }

        return localType;
    }

    private static InputType getInputType(pt.isa.lynx.network.models.Tag tag)
    {
        InputType localType = null;

        if( (tag != null) && (tag.getInputType() != null) && (tag.getInputType().getCode() != null))
        {
            localType = InputType.findByCode(tag.getInputType().getCode());
            if(localType == null)
                SyncLogs.log(R.string.warning_input_type, tag.getInputType().getCode(), false);
        }

        return localType;
    }

    /**
     * Returns null without a warning when the tag has no point or no matching local point exists.
     */
    private static pt.isa.lynx.localstorage.models.MeasurementPoint getMeasurementPoint(pt.isa.lynx.network.models.Tag tag)
    {
        pt.isa.lynx.localstorage.models.MeasurementPoint localType = null;

        if( (tag != null) && (tag.getMeasurementPoint() != null) && (tag.getMeasurementPoint().getId() != null))
        {
            localType = pt.isa.lynx.localstorage.models.MeasurementPoint.findByApiId(tag.getMeasurementPoint().getId());
        }

        return localType;
    }

    private static MeasurementPointType getMeasurementPointType(MeasurementPoint measurementPoint)
    {
        MeasurementPointType localType = null;

        if( (measurementPoint != null) && (measurementPoint.getMeasurementPointType() != null) && (measurementPoint.getMeasurementPointType().getCode() != null))
        {
            localType = MeasurementPointType.findByCode(measurementPoint.getMeasurementPointType().getCode());
            if(localType == null)
                SyncLogs.log(R.string.warning_measurement_point_type, measurementPoint.getMeasurementPointType().getCode(), false);
        }

        return localType;
    }

    /**
     * As with getUnitType, the key code is passed to findByCode even when it is null.
     */
    private static MeasurementPointAttributeKey getMeasurementPointAttributeKey(MeasurementPointAttribute measurementPointAttribute)
    {
        MeasurementPointAttributeKey localType = null;

        if( (measurementPointAttribute != null) && (measurementPointAttribute.getMeasurementPointAttributeKey() != null))
        {
            localType = MeasurementPointAttributeKey.findByCode(measurementPointAttribute.getMeasurementPointAttributeKey().getCode());
            if(localType == null)
                SyncLogs.log(R.string.warning_measurement_point_attribute_key, measurementPointAttribute.getMeasurementPointAttributeKey().getCode(), false);
        }

        return localType;
    }

    /**
     * Counts the devices whose type is flagged as a unit extension, since exactly one is expected;
     * zero and more than one each log a warning, and no data is changed. For example, three
     * devices with two extensions log the "many" warning.
     */
    private static void ValidateUnitExtension(pt.isa.lynx.network.models.Unit apiUnit)
    {
        if (apiUnit != null)
        {
            int UnitExtensionCount = 0;
            // Validate if has a unit extension devices in the employed DeviceType
            if ((apiUnit.getDevices() != null) && (!apiUnit.getDevices().isEmpty()))
            {
                for (pt.isa.lynx.network.models.Device device : apiUnit.getDevices())
                    if ((device.getDeviceType() != null) && device.getDeviceType().isUnitExtension())
                        UnitExtensionCount++;
            }

            if (UnitExtensionCount == 0)
                SyncLogs.log(R.string.warning_unit_devices_without_unit_extension, apiUnit.getId(), false);
            else
            if (UnitExtensionCount > 1)
                SyncLogs.log(R.string.warning_unit_devices_many_unit_extension, apiUnit.getId(), false);
        }
    }

    /**
     * Delete all local FieldOperations that are not in the FieldOperations objects
     * List of FieldOperation objects that the API has send it us
     * @param FieldOperation a List of User FieldOperations
     */
    public static synchronized void cleanJobs(List<FieldOperation> FieldOperation)
    {
        // A null list, or no logged user, logs an error and deletes nothing. An empty list, by
        // contrast, deletes every one of the user's jobs except the one open on the jobs screen.
        if( FieldOperation == null || SessionsManager.LOCAL_STORAGE_LOGGED_USER == null)
        {
            SyncLogs.log(R.string.field_operations_error, true);
            return;
        }

        // Each local job is matched by API id against every received operation.
        for(pt.isa.lynx.localstorage.models.FieldOperation localJob : SessionsManager.LOCAL_STORAGE_LOGGED_USER.getFieldOperations())
        {
            boolean receivedFromApi = false;
            for(FieldOperation job : FieldOperation)
            {
                if(localJob.getApiId() == job.getId())
                {
                    receivedFromApi = true;
                    break;
                }
            }

            if(receivedFromApi == false)
            {
                boolean eliminate = true;

                // The job currently open on the jobs screen is kept even when the server no longer
                // lists it and is logged as pending, so a later sync checks it again.
                if(JobsActivity.isActive)
                {
                    pt.isa.lynx.localstorage.models.FieldOperation job = JobsActivity.getJob();
                    if(job != null && job.getApiId() == localJob.getApiId())
                        eliminate = false;
                }

                if(eliminate)
                {
                    // The log line after deletion reads the API id from the in-memory object,
                    // which the delete does not change.
                    pt.isa.lynx.localstorage.models.FieldOperation.deleteFieldOperationHierarchy(localJob);
                    SyncLogs.log(R.string.field_operations_warning_deleted, localJob.getApiId(), false);
                }
                else
                {
                    SyncLogs.log(R.string.field_operations_warning_pending, localJob.getApiId(), false);
                }
            }
        }
    }
}
