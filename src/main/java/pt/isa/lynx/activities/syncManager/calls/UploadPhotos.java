package pt.isa.lynx.activities.syncManager.calls;

import android.content.Context;

import java.io.File;
import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.SyncActivity;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.UploadPhotoEvent;
import pt.isa.lynx.network.requests.UploadPhotoRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;
import java.net.HttpURLConnection;

/**
 * This class is responsible for uploading all photos from local db to the API
 */
public abstract class UploadPhotos {

    /**
     * Start to upload all photos
     */
    public synchronized static void start() {
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.photos_checking, false);

        // Photos are sent one at a time. The first request goes out here, and callback() sends
        // each following photo using the list and index carried in the event.
        List<Photo> photos = Photo.getAllPhotosNotSynced(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());
        if (photos != null && photos.size() > 0) {
            Context c = SyncLogs.getContext();
            if (c != null) {
                SyncLogs.log(c.getResources().getQuantityString(R.plurals.photos_uploading, photos.size(), photos.size()), false);
            }
            File imageFile = null;
            if (photos.get(0) != null) {
                if (photos.get(0).getPath() != null) {
                    imageFile = new File(photos.get(0).getPath());
                }
            }
            // A missing file drops the photo record. repeat() then runs start() again on the
            // remaining list, until one file exists or no photos are left.
            if (imageFile != null && imageFile.exists()) {

                // Files wait on disk with the ".iphoto" extension and are renamed to ".jpg" only
                // for the upload.
                File jpegFile = changeFileToReallyExtension(imageFile, photos.get(0));
                if (jpegFile != null) {
                    SyncLogs.log(R.string.photos_starting, photos.get(0).getFilename(), String.valueOf(photos.get(0).getJob().getApiId()), false);
                    // The last argument is the index of the photo after this one; the callback
                    // treats index - 1 as the photo just sent. With 3 photos the requests carry 1,
                    // 2, 3, and index 3 equals the size, so the step ends.
                    UploadPhotoRequest request = new UploadPhotoRequest(photos.get(0).getJob().getApiId(), jpegFile, photos, 1);
                    LynxApp.getJobManager().addJobInBackground(request);
                } else {
                    SyncLogs.log(R.string.photo_doesnt_exist, photos.get(0).getFilename(), String.valueOf(photos.get(0).getJob().getApiId()), false);
                    photos.get(0).delete();
                    Sync.repeat();
                }
            } else {
                SyncLogs.log(R.string.photo_doesnt_exist, photos.get(0).getFilename(), String.valueOf(photos.get(0).getJob().getApiId()), false);
                photos.get(0).delete();
                Sync.repeat();
            }
        } else {
            SyncLogs.log(R.string.photos_no_photos_to_sync, false);
            Sync.next();
        }
    }

    /**
     * Callback from the API with the status for that photo
     * If there are more photo to be uploaded, call next photo
     * @param result of UploadPhotoEvent returned from the API
     */
    public synchronized static void callback(UploadPhotoEvent result) {

        List<Photo> items = (List<Photo>) result.getList();
        int index = result.getActualListIndex();

        if (result.isSuccess()) {

            // Only status 204 marks the photo synced and deletes its file. Any other result
            // renames it back to ".iphoto" and leaves it unsynced, so a later sync sends it again.
            if (result.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                items.get(index - 1).setSynced(true);
                items.get(index - 1).save();

                result.getResult().delete();
            } else {
                changeFileToFakeExtension(result.getResult(), items.get(index - 1));
                SyncLogs.log(R.string.photos_job_error, items.get(index - 1).getFilename(), items.get(index - 1).getJob().getApiId() + Utils.parseApiErrors(result), true);
                if (Sync.PREFERENCES != null) {
                    Sync.PREFERENCES.setSyncWithError(true);
                }
            }
        } else {
            changeFileToFakeExtension(result.getResult(), items.get(index - 1));
            SyncLogs.log(R.string.photos_job_error, items.get(index - 1).getFilename(), items.get(index - 1).getJob().getApiId() + Utils.parseApiErrors(result), true);
            if (Sync.PREFERENCES != null) {
                Sync.PREFERENCES.setSyncWithError(true);
            }
        }

        // A missing file here also uses repeat(), which restarts from a fresh not-synced query
        // instead of continuing from this index.
        if (index < items.size()) {

            File imageFile = null;
            if (items.get(index) != null) {
                if (items.get(index).getPath() != null) {
                    imageFile = new File(items.get(index).getPath());
                }
            }
            if (imageFile != null && imageFile.exists()) {

                File jpegFile = changeFileToReallyExtension(imageFile, items.get(index));
                if(jpegFile != null) {
                    SyncLogs.log(R.string.photos_starting, items.get(index).getFilename(), String.valueOf(items.get(index).getJob().getApiId()), false);
                    UploadPhotoRequest request = new UploadPhotoRequest(items.get(index).getJob().getApiId(), jpegFile, items, index + 1);
                    LynxApp.getJobManager().addJobInBackground(request);
                }else{
                    SyncLogs.log(R.string.photo_doesnt_exist, items.get(index).getFilename(), String.valueOf(items.get(index).getJob().getApiId()), false);
                    items.get(index).delete();
                    Sync.repeat();
                }
            } else {
                SyncLogs.log(R.string.photo_doesnt_exist, items.get(index).getFilename(), String.valueOf(items.get(index).getJob().getApiId()), false);
                items.get(index).delete();
                Sync.repeat();
            }
        } else {
            // After the last photo, job sync state is checked before the flow moves on.
            SyncActivity.checkSyncedJobs();
            SyncLogs.log(R.string.photos_job_finish, false);
            Sync.next();
        }
    }

    /**
     * Change a photo local path from a ".iphoto" format to a ".jpg"
     * @param iphoto with a fake extension: "iphoto"
     * @param photo photo from db with the local path that will be changed
     * @return file with real extension: ".jpg" or null if any error occurs
     */
    private static File changeFileToReallyExtension(File iphoto, Photo photo) {
        // replace() changes every ".iphoto" in the whole path, not just the suffix. A path without
        // ".iphoto" keeps its name. The db path is updated whatever renameTo returns; null comes
        // back only when an exception is thrown.
        try {
            File oldFile = new File(iphoto.getPath());
            String jpegPath = iphoto.getPath().replace(".iphoto", ".jpg");
            oldFile.renameTo(new File(jpegPath));
            File jpegFile = new File(jpegPath);
            photo.setFilename(jpegFile.getName());
            photo.setPath(jpegFile.getAbsolutePath());
            photo.save();
            return jpegFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Changes a photo physical and local path extension from that end with ".jpg" to ".iphoto"
     * The ".iphoto" file extension means that that photo was not sent to or synced to the API
     *
     * @param jpeg photo file with a true extension: "jpg"
     * @param photo photo from db with the local path that will be changed
     * @return file with the fake extension: ".iphoto" or null if any error occurs
     */
    private static File changeFileToFakeExtension(File jpeg, Photo photo) {
        // Reverse of changeFileToReallyExtension: every ".jpg" in the path becomes ".iphoto".
        // Callers ignore the returned file.
        try {
            File oldFile = new File(jpeg.getPath());
            String iPhoto = jpeg.getPath().replace(".jpg", ".iphoto");
            oldFile.renameTo(new File(iPhoto));
            File iphotoFile = new File(iPhoto);
            photo.setFilename(iphotoFile.getName());
            photo.setPath(iphotoFile.getAbsolutePath());
            photo.save();
            return iphotoFile;
        } catch (Exception e) {
            return null;
        }
    }
}
