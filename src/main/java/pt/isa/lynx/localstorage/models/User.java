/*
 * Local-storage record for a user, with lookups by email or API id and queries over the
 * FieldOperation rows linked to it. Every job query filters on the user column with this record's
 * local id as text. It then narrows by JobState, SyncState and the started flag, which is stored
 * as "0" or "1". addJob is the write side: it links a job to this user and saves it, which is how
 * jobs come to match these queries.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;
import pt.isa.lynx.localstorage.enums.JobHomepage;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;

public class User extends DataRecord {
    /*****ATRIBUTOS CLASSE**********/
    private int apiId;
    private String name;
    private String email;
    private String lastSync;
    private String phone;

    /****** CONSTRUCTOR METHODS **********/
    public User() {

    }

    public User(int apiId, String name, String email, String lastSync, String phone) {
        super();
        this.apiId = apiId;
        this.name = name;
        this.email = email;
        this.lastSync = lastSync;
        this.phone = phone;
    }

    /***** PUBLIC METHODS *********/

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    /**
     * Gets user by email.
     *
     * @param   email - email of the user that we want to find in the referred entity
     * @return  - the first user with that email, or null if none is found
     */
    public static User findByEmail(String email) {
        return ListHelper.firstOfList(User.find(User.class, "email = ?", email));
    }

    public static User findUserByApiId(Integer apiId) {
        // A null id returns null without querying.
        if (apiId == null) {
            return null;
        } else {
            return ListHelper.firstOfList(User.find(User.class, "api_id = ?", String.valueOf(apiId)));
        }
    }

    public List<FieldOperation> getFieldOperations(){
        // Every job of this user in any state; getId must not be null, or toString throws.
        return FieldOperation.find(FieldOperation.class, "user = ?", this.getId().toString());
    }

    public List<FieldOperation> getFieldOperations(JobHomepage filter){
        // A null filter throws NullPointerException in the switch.
        switch(filter){
            case PENDING:
                // PENDING: open jobs not yet started, with started stored as "0".
                return FieldOperation.find(FieldOperation.class, "user = ? AND state = ? AND started = ?", this.getId().toString(), JobState.OPEN.toString(), "0");
            case STARTED:
                // STARTED: open jobs whose started flag is "1".
                return FieldOperation.find(FieldOperation.class, "user = ? AND state = ? AND started = ?", this.getId().toString(), JobState.OPEN.toString(), "1");
            case CLOSED:
                // CLOSED: jobs that are closed, canceled or rejected and still need uploading,
                // either fully or only their photos.
                return FieldOperation.find(FieldOperation.class, "user = ? AND (state = ? OR state = ? OR state = ?) AND (sync_state = ? OR sync_state = ?)",
                        this.getId().toString(), JobState.CLOSED.toString(), JobState.CANCELED.toString(), JobState.REJECTED.toString() , SyncState.NOT_SYNCED.toString(), SyncState.PHOTOS_NOT_SYNCED.toString());
            default:
                // Any other JobHomepage value gives null, not an empty list.
                return null;
        }
    }

    /**
     * The three PendingSync queries differ only in the job state; unlike the CLOSED filter, they
     * match NOT_SYNCED alone, not PHOTOS_NOT_SYNCED.
     */
    public List<FieldOperation> getJobsCanceledPendingSync() {
        return FieldOperation.find(FieldOperation.class, "user = ? AND state = ? AND sync_state = ?", this.getId().toString(), JobState.CANCELED.toString(), SyncState.NOT_SYNCED.toString());
    }

    public List<FieldOperation> getJobsRejectedPendingSync() {
        return FieldOperation.find(FieldOperation.class, "user = ? AND state = ? AND sync_state = ?", this.getId().toString(), JobState.REJECTED.toString(), SyncState.NOT_SYNCED.toString());
    }

    public List<FieldOperation> getJobsClosedPendingSync() {return FieldOperation.find(FieldOperation.class, "user = ? AND state = ? AND sync_state = ?", this.getId().toString(), JobState.CLOSED.toString(), SyncState.NOT_SYNCED.toString());}

    public List<FieldOperation> getNewFieldOperations(){
        // Open jobs that were never started and never synced.
        return FieldOperation.find(FieldOperation.class, "user = ? AND state = ? AND sync_state = ? AND started = ? ", this.getId().toString(), JobState.OPEN.toString(), SyncState.NOT_SYNCED.toString(), "0");
    }

    public List<FieldOperation> getFieldOperationsOpen(){
        // Open jobs whatever their sync state or started flag.
        return FieldOperation.find(FieldOperation.class, "user = ? AND state = ? ", this.getId().toString(), JobState.OPEN.toString());
    }

    public void addJob(FieldOperation job) {
        // The user is set before save so that the stored row carries the link the queries above
        // filter on.
        job.setUser(this);
        job.save();
    }

}
