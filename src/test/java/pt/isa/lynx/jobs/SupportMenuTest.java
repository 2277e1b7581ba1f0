/*
 * Opens a pending job, picks the phone menu item and confirms its dialog, then checks that a dial
 * intent for the support number was started.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;

/** The support menu of a job's screens offers to dial the support number. */
@RunWith(RobolectricTestRunner.class)
public class SupportMenuTest {

    @Test
    public void supportMenuOffersToDial() throws Exception {
        LynxTestSupport.startApi();
        JobsActivity jobs = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Gaivotas");
        shadowOf(jobs).clickMenuItem(R.id.action_phone);
        // The menu item shows a dialog first, so the dial intent is looked for only after its
        // positive button.
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);
        Intent dial = shadowOf(jobs).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+000000000000", dial.getDataString());
    }
}
