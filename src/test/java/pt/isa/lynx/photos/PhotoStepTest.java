/*
 * Drives the job flow from sign-in to a photo step and checks that Next stays disabled until a
 * camera photo appears in the step's gallery. The served data is first altered so that it carries
 * one extra setting. After the photo is taken, the test checks its stored name and its resized
 * dimensions. Next is then enabled and moves the flow on to the following step.
 */
package pt.isa.lynx.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.Photo;

/** A job's photo step (PhotosManagementFragment, here the panoramic one on Start): Next waits for a photo of the step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoHost.DecodingMediaStore.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoStepTest {

    @Test
    public void panoramicStepTakesAPhotoBeforeNext() throws Exception {
        // Example Fuel Co (job 101's customer) asks for a panoramic photo when a job starts
        LynxTestSupport.startApi(data -> data.replace("\"value\":\"1\"}],\"measurementUnits\"", "\"value\":\"1\"},"
                + "{\"id\":2,\"setting\":{\"id\":2,\"code\":\"PHOTO_STARTING_FO\"},\"value\":\"1\"}],\"measurementUnits\""));
        Activity home = LynxTestSupport.signInAndSync();
        JobsActivity jobs = LynxTestSupport.openJobs(home, R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Regaleira");
        jobs.findViewById(R.id.buttonStart).performClick();
        // Idling the main looper runs the work posted by the Start click, so the title and button
        // checks below see the new step rather than the job detail.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Site photo", jobs.getSupportActionBar().getTitle());
        // With no photo yet for this step, Next must be off.
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());

        jobs.findViewById(R.id.imageButtonCamera).performClick();
        PhotoHost.answerCamera(jobs, 2000, 1500, 0);
        GridView grid = jobs.findViewById(R.id.imageGallery);
        // Waits up to 30000 ms for the grid to show the saved photo, because the photo is
        // processed off the main thread.
        LynxTestSupport.waitUntil(() -> grid.getChildCount() == 1, 30000);

        Photo photo = Photo.first(Photo.class);
        // The stored name carries the step's prefix and keeps the .iphoto extension.
        assertTrue(photo.getFilename(), photo.getFilename().matches("P_Panoramic_1_.*\\.iphoto"));
        // A 2000x1500 landscape picture is scaled to 1024 wide keeping the ratio, so its height is
        // 1500*1024/2000 = 768.
        assertEquals(1024 + "x" + 768, PhotoHost.size(photo.getPath()).outWidth + "x" + PhotoHost.size(photo.getPath()).outHeight);
        assertTrue(jobs.findViewById(R.id.buttonNext).isEnabled());
        jobs.findViewById(R.id.buttonNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Go / No go", jobs.getSupportActionBar().getTitle());
    }
}
