/*
 * Tracks photo files by name and path, whether each has been synced, and the FieldOperation it
 * belongs to. getAllPhotosNotSynced picks out the photos still awaiting sync for one user's
 * finished operations, filtering in memory after a query on the synced column.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;

public class Photo extends DataRecord {

    private String filename;
    private String path;
    /**
     * Queried as "0" for false by getAllPhotosNotSynced.
     */
    private boolean synced;
    private FieldOperation job;

    public Photo() {
    }

    public Photo(String filename, boolean synced) {
        this.filename = filename;
        this.synced = synced;
    }

    public Photo(String filename, boolean synced, FieldOperation job) {
        this.filename = filename;
        this.synced = synced;
        this.job = job;
    }

    public Photo(String filename, String path, boolean synced, FieldOperation job) {
        this.filename = filename;
        this.path = path;
        this.synced = synced;
        this.job = job;
    }

    /**
     * Fetches photos whose synced column is "0" and keeps those whose job belongs to userId, is
     * CANCELED, REJECTED or CLOSED, and has sync state PHOTOS_NOT_SYNCED, comparing states by
     * their string forms. Returns null when the query finds no unsynced photo, but an empty list
     * when some exist and none pass. Example: an unsynced photo of a CLOSED job of user 5 with
     * PHOTOS_NOT_SYNCED is kept for userId 5 and dropped for 6.
     */
    public static List<Photo> getAllPhotosNotSynced(Long userId) {
        List<Photo> unsyncedPhotos = Photo.find(Photo.class, "synced = ?", "0");
        List<Photo> allPhotosNotSynced = new ArrayList<>();

        if (unsyncedPhotos != null && unsyncedPhotos.size() > 0) {
            for(Photo photo : unsyncedPhotos) {
                if (photo.getJob() != null
                        && photo.getJob().getUser() != null
                        && photo.getJob().getUser().getId().longValue() == userId.longValue()
                        && (photo.getJob().getState().toString().equals(JobState.CANCELED.toString())
                            || photo.getJob().getState().toString().equals(JobState.REJECTED.toString())
                            || photo.getJob().getState().toString().equals(JobState.CLOSED.toString()))
                        && photo.getJob().getSyncState().toString().equals(SyncState.PHOTOS_NOT_SYNCED.toString())) {

                    allPhotosNotSynced.add(photo);
                }
            }

            return allPhotosNotSynced;
        }

        return null;
    }

    public FieldOperation getJob() {
        return job;
    }

    public void setJob(FieldOperation job) {
        this.job = job;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
