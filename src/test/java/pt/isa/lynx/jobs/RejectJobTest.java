/*
 * Rejects a pending job through its confirmation dialog and checks the stored state and the return
 * to the Homepage as a fresh task. It then opens the closed list, where the rejected job is the
 * only row, and checks that tapping it shows a refusal message instead of opening the job.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.ListJobFragment;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;

/** A rejected job waits for the sync among the closed jobs of the list, whose rows don't open. */
@RunWith(RobolectricTestRunner.class)
public class RejectJobTest {

    @Test
    public void rejectedJobIsClosedAndDoesNotOpen() throws Exception {
        LynxTestSupport.startApi();
        JobsActivity jobs = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Regaleira");
        jobs.findViewById(R.id.buttonReject).performClick();
        // The state checks follow the dialog's positive button, which confirms the rejection.
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);

        FieldOperation job = FieldOperation.findByApiId(101);
        assertEquals(JobState.REJECTED, job.getState());
        // NOT_SYNCED leaves the rejection stored only on the device until a sync sends it.
        assertEquals(SyncState.NOT_SYNCED, job.getSyncState());
        Intent back = Shadows.shadowOf(jobs).peekNextStartedActivity();
        // Together these flags make the Homepage replace the whole task, so going back from it
        // cannot return to the rejected job's screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        Activity home = LynxTestSupport.next(jobs);
        assertTrue(home instanceof HomepageActivity);

        JobsActivity closed = LynxTestSupport.openJobs(home, R.id.buttonClosedJobs).get();
        assertEquals("[Example Fuel Co - Regaleira]", ListJobsTest.rows(closed).toString());
        LynxTestSupport.tapJob(closed, "Regaleira");
        // The message is compared with the string resource rather than literal text, and the
        // fragment check proves that the list stayed in front.
        assertEquals(closed.getString(R.string.list_jobs_closed_job_cannot_be_opened), LynxTestSupport.dialog().getContentView().getText().toString());
        assertTrue(closed.currentFragment instanceof ListJobFragment);
    }
}
