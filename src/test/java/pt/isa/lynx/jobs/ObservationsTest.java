/*
 * Drives a pending job through start and go/no-go, opens the observations screen from the menu,
 * types a 316-character text and leaves by back, checking that the stored job keeps only the first
 * 300 characters.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.FieldOperation;

/** The observations of a started job (menu action_obs), 300 characters at most. */
@RunWith(RobolectricTestRunner.class)
public class ObservationsTest {

    @Test
    public void savesAtMost300Characters() throws Exception {
        LynxTestSupport.startApi();
        JobsActivity jobs = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Gaivotas");
        jobs.findViewById(R.id.buttonStart).performClick();
        // Each click posts work to the main looper, and idling it runs that work so the next
        // screen's views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        jobs.findViewById(R.id.buttonProceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(jobs).clickMenuItem(R.id.action_obs);
        shadowOf(Looper.getMainLooper()).idle();
        // The 16-character prefix plus 300 x's gives 316 characters, so the expected value,
        // substring(0, 300), drops the last 16 x's.
        String text = "Valve replaced. " + "x".repeat(300);
        ((EditText) jobs.findViewById(R.id.textBoxObservation)).setText(text);
        // Leaving by back is what the test relies on to save the observations before reading them
        // back from storage.
        jobs.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text.substring(0, 300), FieldOperation.findByApiId(102).getObservations());
    }
}
