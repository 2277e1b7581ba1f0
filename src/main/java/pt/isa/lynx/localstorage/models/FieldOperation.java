package pt.isa.lynx.localstorage.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pt.isa.lynx.fragments.job.step4.SetupUtils;
import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.FieldOperationStatusEnum;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Utils;

/**
 * A locally stored job record. Photos, status history, materials and reasons point back to it by
 * its local id, so every query helper here reads getId() and needs a saved record, or it throws.
 */
public class FieldOperation extends DataRecord
{
    // API ID
    private int apiId;
    // Type of field operation
    private FieldOperationType fieldOperationType;
    // Date when its scheduled to start
    private String dateSchedule;
    // Date when it was executed
    private String executedDate;
    // More information about the Field Operation
    private String moreInformation;
    // Observations about the Field Operation
    private String observations;
    // State of this JOB
    private JobState state;
    // Represents the State that the JOB is at sync up with the server
    private SyncState syncState;
    // This register has started
    private boolean started;
    // User who is responsible for this job
    private User user;
    // Site of this JOB
    private Site site;

    public FieldOperation()
    {
    }

    public FieldOperation(int apiId, FieldOperationType fieldOperationType, String dateSchedule, String executedDate,
                          String moreInformation, String observations, JobState state, SyncState syncState,
                          boolean started, User user, Site site)
    {
        this.apiId = apiId;
        this.fieldOperationType = fieldOperationType;
        this.dateSchedule = dateSchedule;
        this.executedDate = executedDate;
        this.moreInformation = moreInformation;
        this.observations = observations;
        this.state = state;
        this.syncState = syncState;
        this.started = started;
        this.user = user;
        this.site = site;
    }

    // Retrieves a field operation from the api_id and the user
    public static FieldOperation findByApiIdAndUserId (int api_id, User user)
    {
        // The user must be non-null and saved, because its local id is read. Only rows linked to
        // that user match, even if other rows share the api_id.
        return ListHelper.firstOfList(FieldOperation.find(FieldOperation.class,"api_id = ? AND user = ?",
                Integer.toString(api_id), Long.toString(user.getId())));
    }

    public static FieldOperation findByApiId (int api_id)
    {
        // The user is ignored here. If several stored rows share this api_id, whichever comes
        // first in the query result is returned.
        return ListHelper.firstOfList(FieldOperation.find(FieldOperation.class,"api_id = ?", Integer.toString(api_id)));
    }

    // Before deleting the Field Operation Register, its initially needed to delete the Site, Photos and it's relationships
    public static void deleteFieldOperationHierarchy(FieldOperation fieldOperation)
    {
        // Children are deleted before parents so no stored row is left pointing at a deleted one.
        // The record itself goes last because the photo lookup queries by its id.
        if (fieldOperation != null)
        {
            // Delete Site
            FieldOperation.DeleteSite(fieldOperation.getSite());
            // Delete Photos
            FieldOperation.DeletePhotos(fieldOperation);
            // Delete Field Operation
            fieldOperation.delete();
        }
    }

    // Delete Photos related with this Field Operation
    private static void DeletePhotos(FieldOperation fieldOperation)
    {
        if (fieldOperation != null)
        {
            // Photos are found through the "job" column holding this record's id, so this must run
            // before the record is deleted.
            List<Photo> photos = fieldOperation.getAllPhotos();
            if (photos != null)
                for(Photo photo : photos)
                    photo.delete();
        }
    }

    // Before deleting a Site, its needed to delete all its children
    private static void DeleteSite(Site site)
    {
        // Order is measurement points, units, site-user links, then the site itself. Each child
        // list is read while the site still exists.
        if (site != null)
        {
            // Delete all children of this SITE:
            // Measurement Points
            FieldOperation.DeleteMeasurementPoints(site.getMeasurementPoints());
            // Units
            FieldOperation.DeleteUnits(site.getUnits());
            // Delete Users
            FieldOperation.DeleteUsers(site);
            // Delete Site
            site.delete();
        }
    }

    private static void DeleteUsers(Site site)
    {
        // Only the SiteUser link rows are deleted. The User records stay in storage.
        List<User> userList = site.getUsers();
        if (userList != null && !userList.isEmpty())
            for (User user: userList)
            {
                SiteUser siteUser = SiteUser.exists(site, user);
                if (siteUser != null)
                    siteUser.delete();
            }
    }

    private static void DeleteUnits(List<Unit> units)
    {
        if (units != null)
            for(Unit unit : units)
            {
                // Devices are read before the unit is deleted so the lookup still resolves. Each
                // device's tags are removed before the device, and the devices before the unit.
                List<Device> devices = unit.getDevices();

                FieldOperation.DeleteDevices(devices);
                unit.delete();
            }
    }

    private static void DeleteDevices(List<Device> devices)
    {
        if (devices != null)
            for (Device device : devices)
            {
                List<Tag> tags = device.getTags();

                FieldOperation.DeleteTags(tags);
                device.delete();
            }
    }

    private static void DeleteTags(List<Tag> tags)
    {
        if (tags != null)
            for(Tag tag : tags)
                tag.delete();
    }

    private static void DeleteMeasurementPoints(List<MeasurementPoint> measurementPoints)
    {
        if (measurementPoints != null)
            for (MeasurementPoint measurementPoint : measurementPoints)
            {
                // Attributes are read and deleted before their measurement point, for the same
                // parent-after-children order.
                List<MeasurementPointAttribute> measurementPointAttributes = measurementPoint.getMeasurementPointAttributes();

                FieldOperation.DeleteMeasurementPointAttributes(measurementPointAttributes);
                measurementPoint.delete();
            }
    }

    private static void DeleteMeasurementPointAttributes(List<MeasurementPointAttribute> measurementPointAttributes)
    {
        if (measurementPointAttributes != null)
            for(MeasurementPointAttribute measurementPointAttribute : measurementPointAttributes)
                measurementPointAttribute.delete();
    }

    // Obtain unique list of customer Ids from all Sites related with these Field Operations
    public static List<Integer> GetCustomersIdsFromFieldOperations(List<FieldOperation> fieldOperations)
    {
        // Null or empty input gives a new empty list, never null.
        if (fieldOperations != null && fieldOperations.size() >= 1)
        {
            // List of different Customer's ids
            List<Integer> customersIds = new ArrayList<>();

            for (FieldOperation fo : fieldOperations)
                if (fo.getSite() != null && fo.getSite().getCustomer() != null)
                {
                    // Check if already appended to the list
                    boolean contains = false;
                    // A linear scan keeps first-seen order. For example, sites with customer api
                    // ids 5, 7, 5 give [5, 7]. Sites with no customer are skipped.
                    for (int i = 0; i < customersIds.size(); i++)
                        if (customersIds.get(i) == fo.getSite().getCustomer().getApiId())
                        {
                            contains = true;
                            break;
                        }

                    // Append to the final list, this Customer Id
                    if (!contains)
                        customersIds.add(fo.getSite().getCustomer().getApiId());
                }

            return customersIds;
        }
        return new ArrayList<>();
    }

    // Get unit status changes performed in this Field Operation
    public List<UnitStatusHistory> getUnitChanged()
    {
        return UnitStatusHistory.find(UnitStatusHistory.class, "field_operation = ?", getId().toString());
    }

    // Get unit status changes performed in this Field Operation for specific unit
    public List<UnitStatusHistory> getUnitChanged(Unit unit)
    {
        // Gives null rather than an empty list when the unit is null or unsaved, so callers must
        // check for null.
        if (unit != null && unit.getId() != null)
            return UnitStatusHistory.find(UnitStatusHistory.class, "field_operation = ? and unit = ?", getId().toString(), unit.getId().toString());
        else
            return null;
    }

    // Get device status changes performed in this Field Operation
    public List<DeviceStatusHistory> getDevicesChanged()
    {
        return DeviceStatusHistory.find(DeviceStatusHistory.class, "field_operation = ?", getId().toString());
    }

    // Get device status changes performed in this Field Operation for specific device
    public List<DeviceStatusHistory> getDevicesChanged(Device device)
    {
        // Same null result as the unit variant when the device is null or unsaved.
        if (device != null && device.getId() != null)
            return DeviceStatusHistory.find(DeviceStatusHistory.class, "field_operation = ? and device = ?", getId().toString(), device.getId().toString());
        else
            return null;
    }

    // Add an Unit to UnitChanged list (if already exists, DUPLICATE)
    public void addUnitChanged(Unit unit, Device device, Context context)
    {
        // Unit History
        UnitStatusHistory unitStatusHistory = new UnitStatusHistory();
        // Device History
        DeviceStatusHistory deviceStatusHistory = new DeviceStatusHistory();
        // Status as OK
        UnitStatus unitStatus = UnitStatus.findByCode(pt.isa.lynx.localstorage.enums.UnitStatus.OK.toString());
        // Both statuses are always the OK code, whatever the unit or device was before.
        DeviceStatus deviceStatus = DeviceStatus.findByCode(pt.isa.lynx.localstorage.enums.DeviceStatus.OK.toString());
        // Timestamp
        String timestamp = Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

        // Unit OK

        // Values
        unitStatusHistory.setUnit(unit);
        // Both history rows share one UTC timestamp so the unit and device change line up exactly.
        // No check is made for an existing row, so each call adds a new pair.
        unitStatusHistory.setUnitStatus(unitStatus);
        unitStatusHistory.setTimestamp(timestamp);
        // The change is credited to the session's logged-in user, not to this record's user.
        unitStatusHistory.setUser(SessionsManager.LOCAL_STORAGE_LOGGED_USER);
        unitStatusHistory.setFieldOperation(this);

        // Save Unit Status
        unitStatusHistory.save();

        // Device OK

        // Values
        deviceStatusHistory.setDevice(device);
        deviceStatusHistory.setDeviceStatus(deviceStatus);
        deviceStatusHistory.setTimestamp(timestamp);
        deviceStatusHistory.setUser(SessionsManager.LOCAL_STORAGE_LOGGED_USER);
        deviceStatusHistory.setFieldOperation(this);

        // Save Device Status
        deviceStatusHistory.save();
    }

    // Remove an Unit and its Device from the changed history lists
    public void removeUnitFromUnitChanged(Unit unit, Device device)
    {
        // List of Unit and Device History
        List<UnitStatusHistory> unitStatusHistory = getUnitChanged(unit);
        // Either lookup gives null for a null or unsaved argument and that part is skipped, so
        // passing a null device removes only the unit's history.
        List<DeviceStatusHistory> deviceStatusHistory = getDevicesChanged(device);

        if (unitStatusHistory != null && !unitStatusHistory.isEmpty())
            for (UnitStatusHistory u : unitStatusHistory)
                u.delete();

        if (deviceStatusHistory != null && !deviceStatusHistory.isEmpty())
            for (DeviceStatusHistory d : deviceStatusHistory)
                d.delete();
    }

    // Remove an Device from DeviceChanged list
    public void removeDeviceFromDeviceChanged(Device device)
    {
        // List of Device History
        List<DeviceStatusHistory> deviceStatusHistory = getDevicesChanged(device);

        if (deviceStatusHistory != null && !deviceStatusHistory.isEmpty())
            for (DeviceStatusHistory d : deviceStatusHistory)
                d.delete();
    }

    // Add an Device to DeviceChanged list (if already exists, DUPLICATE)
    public void addDeviceChanged(Device device, pt.isa.lynx.localstorage.enums.DeviceStatus deviceStatusEnum)
    {
        // A null device is silently ignored. A null status enum throws on toString().
        if (device == null)
            return;

        // Device History
        DeviceStatusHistory deviceStatusHistory = new DeviceStatusHistory();
        // Status given
        DeviceStatus deviceStatus = DeviceStatus.findByCode(deviceStatusEnum.toString());
        // Timestamp
        String timestamp = Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

        // Values
        deviceStatusHistory.setDevice(device);
        // The status row is looked up by the enum's text as its code.
        deviceStatusHistory.setDeviceStatus(deviceStatus);
        deviceStatusHistory.setTimestamp(timestamp);
        deviceStatusHistory.setUser(SessionsManager.LOCAL_STORAGE_LOGGED_USER);
        deviceStatusHistory.setFieldOperation(this);

        // Save Device Status
        deviceStatusHistory.save();
    }

    // Get material used in a Field Operation
    public List<Material> getMaterial()
    {
        return Material.find(Material.class, "field_operation = ?", getId().toString());
    }

    // Get possible reasons selected by the user
    public List<FieldOperationsPossibleReasons> getFieldOperationsPossibleReasons()
    {
        return FieldOperationsPossibleReasons.find(FieldOperationsPossibleReasons.class, "field_operation = ?", getId().toString());
    }

    // Get identified reasons selected by the user
    public List<FieldOperationsIdentifiedReasons> getFieldOperationsIdentifiedReasons()
    {
        return FieldOperationsIdentifiedReasons.find(FieldOperationsIdentifiedReasons.class, "field_operation = ?", getId().toString());
    }

    // Get identified reasons selected by the user that are used with the given status
    public List<FieldOperationsIdentifiedReasons> getFieldOperationsIdentifiedReasonsForStatus(FieldOperationStatusEnum statusEnum)
    {
        // Each row costs a further status query inside IsUsedWithStatus.
        List<FieldOperationsIdentifiedReasons> allIdentifiedReasons = FieldOperationsIdentifiedReasons.find(FieldOperationsIdentifiedReasons.class, "field_operation = ?", getId().toString());

        // When the query gives null or an empty list, that same value is returned as is.
        if (allIdentifiedReasons != null && !allIdentifiedReasons.isEmpty())
        {
            List<FieldOperationsIdentifiedReasons> finalList = new ArrayList<>();

            for (FieldOperationsIdentifiedReasons fieldOperationsIdentifiedReasons : allIdentifiedReasons) {
                // Rows with no reason attached are dropped from the result.
                if (fieldOperationsIdentifiedReasons.getFieldOperationReason() != null) {
                    FieldOperationReason reason = fieldOperationsIdentifiedReasons.getFieldOperationReason();
                    if (reason.IsUsedWithStatus(statusEnum)) {
                        finalList.add(fieldOperationsIdentifiedReasons);
                    }
                }
            }

            return finalList;
        }
        else
            return allIdentifiedReasons;
    }

    // Check if a possible reason exists
    public FieldOperationsPossibleReasons hasPossibleReason(FieldOperationReason fieldOperationReason)
    {
        // Returns the matching link row, not a boolean. fieldOperationReason must be non-null. An
        // unsaved id becomes the text "null" through String.valueOf instead of throwing.
        return ListHelper.firstOfList(FieldOperationsPossibleReasons.find(FieldOperationsPossibleReasons.class,
                "field_operation = ? AND field_operation_reason = ?", String.valueOf(getId()), String.valueOf(fieldOperationReason.getId())));
    }

    // Add Possible Reason
    public void addFieldOperationPossibleReason(FieldOperationReason fieldOperationReason,
                                                     MeasurementPoint measurementPoint, Device device, Unit unit)
    {
        // A null reason is ignored. No duplicate check is made, so hasPossibleReason should be
        // used first if repeats are unwanted.
        if (fieldOperationReason == null)
            return;

        // Save Possible Reason
        FieldOperationsPossibleReasons possibleReason = new FieldOperationsPossibleReasons(this, fieldOperationReason, measurementPoint, device, unit);
        possibleReason.save();
    }

    // Material added
    public List<JobMaterialAdded> getMaterialAdded()
    {
        // Material links use the "job" column, not "field_operation".
        return JobMaterialAdded.find(JobMaterialAdded.class,"job = ?", getId().toString());
    }

    // Add material to Added Materials List
    public void addMaterial(Material material, String serialNumber)
    {
        // The material is saved first so it has a local id for the link row, and so it can be
        // found later by id when deleting from this list.
        material.save();

        JobMaterialAdded jobMaterialAdded = new JobMaterialAdded(serialNumber, material, this);
        jobMaterialAdded.save();
    }

    // Delete material from Added Materials List
    public void deleteFromAddedMaterialList(Material material, String serialNumber)
    {
        // Removes only the first row matching material, job and serial number. If the same pair
        // was added twice, one row remains.
        JobMaterialAdded jobMaterialAdded = ListHelper.firstOfList(
                JobMaterialAdded.find(JobMaterialAdded.class, "material = ? AND job = ? AND serial_number = ?",
                        material.getId().toString(), this.getId().toString(), serialNumber));

        if (jobMaterialAdded != null)
            jobMaterialAdded.delete();
    }

    // Material removed
    public List<JobMaterialRemoved> getMaterialRemoved()
    {
        return JobMaterialRemoved.find(JobMaterialRemoved.class,"job = ?", getId().toString());
    }

    // Add material to Removed Materials List
    public void removeMaterial(Material material, String serialNumber)
    {
        // Saved first for the same reason as in addMaterial: the link row and later deletion need
        // the material's local id.
        material.save();

        JobMaterialRemoved jobMaterialRemoved = new JobMaterialRemoved(serialNumber, material, this);
        jobMaterialRemoved.save();
    }

    // Delete material from Removed Materials List
    public void deleteFromRemovedMaterialList(Material material, String serialNumber)
    {
        // Removes only one matching row per call, like the added-materials version.
        JobMaterialRemoved jobMaterialRemoved = ListHelper.firstOfList(
                JobMaterialRemoved.find(JobMaterialRemoved.class, "material = ? AND job = ? AND serial_number = ?",
                        material.getId().toString(), this.getId().toString(), serialNumber));

        if (jobMaterialRemoved != null)
            jobMaterialRemoved.delete();
    }

    // Get All photos taken in this Field Operation
    public List<Photo> getAllPhotos()
    {
        return Photo.find(Photo.class,"job = ?", this.getId().toString());
    }

    // Get Photos taken in this Step with some key of filename
    public List<Photo> getStepPhotos(String stepKey)
    {
        // Matching is by substring. Key "s1" also picks up a filename containing "s10". Photos
        // with no filename are skipped.
        List<Photo> stepPhotos = new ArrayList<>();

        List<Photo> allPhotos = this.getAllPhotos();
        if (allPhotos != null)
            for (Photo photo : allPhotos)
                if (photo.getFilename() != null && photo.getFilename().contains(stepKey))
                    stepPhotos.add(photo);

        return stepPhotos;
    }

    public List<Unit> getUnitsToTakePhotoSortedById(Context context) {

        List<Unit> filteredList = new ArrayList<>();

        // The site must be set and saved, or this throws.
        String siteId = this.getSite().getId().toString();

        List<Unit> unitList = Unit.find(Unit.class, "site = " + siteId, null, null, "id asc", null);
        // Setup check cases whose units are left out
        List<Integer> exceptionCases = Arrays.asList(3, 6, 7, 8, 10, 13);

        if (unitList != null && !unitList.isEmpty()) {

            for (Unit u: unitList) {
                // Units stay in ascending id order. The setup check runs once per unit.
                if (!exceptionCases.contains(SetupUtils.handleUnitSetupCheckCase(this, u, null, context))) {
                    filteredList.add(u);
                }
            }
        }

        return filteredList;
    }

    // Add photo to Photo List
    public void addPhoto(Photo photo)
    {
        // Save relationship with this Field Operation
        photo.setJob(this);
        // The link is stored on the photo. getAllPhotos finds it only if this record already had a
        // local id when the link was set.
        photo.save();
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public FieldOperationType getFieldOperationType() {
        return fieldOperationType;
    }

    public void setFieldOperationType(FieldOperationType fieldOperationType) {
        this.fieldOperationType = fieldOperationType;
    }

    public String getDateSchedule() {
        return dateSchedule;
    }

    public void setDateSchedule(String dateSchedule) {
        this.dateSchedule = dateSchedule;
    }

    public String getExecutedDate() {
        return executedDate;
    }

    public void setExecutedDate(String executedDate) {
        this.executedDate = executedDate;
    }

    public String getMoreInformation() {
        return moreInformation;
    }

    public void setMoreInformation(String moreInformation) {
        this.moreInformation = moreInformation;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public JobState getState() {
        return state;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
