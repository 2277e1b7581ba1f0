/*
 * Injects three customer settings into the API data, asking for a starting photo and for a
 * disclaimer placed above the go/no-go text, then starts a pending job. Next stays disabled until
 * a photo is taken, and the go/no-go screen shows the disclaimer first. Proceed then marks the job
 * started, moves to the measurement points list and puts the job in the started list.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.step1.MeasurementPointsListFragment;
import pt.isa.lynx.localstorage.models.FieldOperation;

/** The customer asks for a starting photo and a disclaimer above the go/no-go text; Proceed starts the job, now in the started list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {

    /**
     * Three setting objects joined by commas with no outer brackets, so they can be spliced into
     * an existing JSON array; each has an id, a nested setting carrying its code, and a value.
     */
    static final String SETTINGS = "{\"id\":2,\"setting\":{\"id\":2,\"code\":\"PHOTO_STARTING_FO\",\"description\":\"Photo\"},\"value\":\"1\"},"
            + "{\"id\":3,\"setting\":{\"id\":3,\"code\":\"LYNX_DISCLAIMER_TEXT\",\"description\":\"Text\"},\"value\":\"Wear gloves.\"},"
            + "{\"id\":4,\"setting\":{\"id\":4,\"code\":\"LYNX_DISCLAIMER_TEXT_POSITION\",\"description\":\"Where\"},\"value\":\"INSERT_ABOVE\"}";

    @Test
    public void startingPhotoThenGoOrNoGoStartsTheJob() throws Exception {
        // The replace anchors on an array entry ending in value "1" directly before the
        // measurementUnits key and appends SETTINGS after it; if the data lacks that exact text,
        // the replace changes nothing and the settings never reach the app.
        LynxTestSupport.startApi(data -> data.replace("\"value\":\"1\"}],\"measurementUnits\"", "\"value\":\"1\"}," + SETTINGS + "],\"measurementUnits\""));
        Activity home = LynxTestSupport.signInAndSync();
        JobsActivity jobs = LynxTestSupport.openJobs(home, R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Regaleira");
        jobs.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The starting photo is required, so Next begins disabled.
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());
        jobs.findViewById(R.id.imageButtonCamera).performClick();
        LynxTestSupport.takePhoto(jobs);
        // The photo is handled asynchronously, so the test polls until Next is enabled, with a
        // limit of 10000.
        LynxTestSupport.waitUntil(() -> jobs.findViewById(R.id.buttonNext).isEnabled(), 10000);
        jobs.findViewById(R.id.buttonNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Regaleira", ListJobsTest.text(jobs.findViewById(R.id.jobNameGnG)));
        // INSERT_ABOVE places the disclaimer and a newline before the standard go/no-go string.
        assertEquals("Wear gloves.\n" + jobs.getString(R.string.go_no_go_text), ListJobsTest.text(jobs.findViewById(R.id.messageGnG)));
        jobs.findViewById(R.id.buttonProceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FieldOperation.findByApiId(101).isStarted());
        assertTrue(jobs.currentFragment instanceof MeasurementPointsListFragment);
        assertEquals("[Example Fuel Co - Regaleira]", ListJobsTest.rows(LynxTestSupport.openJobs(home, R.id.buttonStartedJobs).get()).toString());
    }
}
