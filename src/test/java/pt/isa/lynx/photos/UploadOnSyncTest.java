/*
 * Checks, end to end, that photos added at the job-closing step are sent to the server by the next
 * sync. The test signs in, opens a job, switches to the close step and adds one camera photo and
 * one gallery photo through PhotosActivity. It then confirms Next to start the sync screen and
 * runs the sync. The server must hold both photos under the job, with the first one's bytes
 * unchanged, and the local files and unsynced rows must be gone.
 */
package pt.isa.lynx.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.step6.FinishJobFragment;
import pt.isa.lynx.localstorage.models.Photo;

/** Photos added from the close step's action_camera are uploaded (multipart MammutPhoto) by the next sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoHost.DecodingMediaStore.class, qualifiers = "w360dp-h640dp-xhdpi")
public class UploadOnSyncTest {

    @Test
    public void nextSyncUploadsTheClosedJobsPhotos() throws Exception {
        LynxApiServer api = LynxTestSupport.startApi();
        ActivityController<JobsActivity> controller = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs);
        JobsActivity jobs = controller.get();
        LynxTestSupport.tapJob(jobs, "Regaleira");
        // the close step, as the last step before it opens it
        jobs.switchFragment(new FinishJobFragment());
        shadowOf(Looper.getMainLooper()).idle();

        // one photo from the camera, one from the gallery
        shadowOf(jobs).clickMenuItem(R.id.action_camera);
        // action_camera opens the photos screen, whose camera request at launch is answered here
        // with a 2000x1500 picture.
        Activity photos = LynxTestSupport.next(jobs);
        PhotoHost.answerCamera(photos, 2000, 1500, 0);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_7.jpg");
        PhotoHost.writeJpeg(picked, 1600, 1200, 0);
        PhotoHost.Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(PhotoHost.Gallery.class, MediaStore.AUTHORITY);
        shadowOf(photos).clickMenuItem(R.id.action_get_gallery);
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        // The picked URI ends in row id "7"; the Gallery provider serves the file written just
        // above for it.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        LynxTestSupport.waitUntil(() -> Photo.count(Photo.class) == 2, 30000);
        List<Photo> taken = Photo.listAll(Photo.class);
        // The first photo's bytes are read now because the sync deletes the local file, as checked
        // below.
        byte[] first = Files.readAllBytes(new File(taken.get(0).getPath()).toPath());
        shadowOf(photos).clickMenuItem(android.R.id.home);
        // Pausing and resuming the jobs screen mimics a return from the photos screen, so the
        // close step sees the new photos before Next is pressed.
        controller.pause().resume();

        jobs.findViewById(R.id.buttonNext).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the close confirmation leads to the next activity, which
        // PhotoHost.syncNow drives through a sync and returns.
        Activity sync = PhotoHost.syncNow(LynxTestSupport.next(jobs));

        JsonArray stored = api.getData().getAsJsonArray("fieldOperations").get(0).getAsJsonObject().getAsJsonArray("photos");
        assertEquals(2, stored.size());
        // The server stores the photo as .jpg under the same base name as the local .iphoto file.
        String name = taken.get(0).getFilename().replace(".iphoto", ".jpg");
        assertEquals(name, stored.get(0).getAsJsonObject().get("name").getAsString());
        // The uploaded file sits under the job's API id folder, and its bytes must equal the local
        // file's, so nothing is re-encoded on upload.
        assertArrayEquals(first, api.getPhotoFile("101/" + name));
        assertFalse(new File(taken.get(0).getPath()).exists());
        // No Photo row is left with synced equal to 0, so both photos count as uploaded.
        assertEquals(0, Photo.find(Photo.class, "synced = ?", "0").size());
        assertTrue(LynxTestSupport.screenText(sync.getWindow().getDecorView()).contains("Photos uploaded."));
    }
}
