/*
 * Signs in and checks the Homepage's user line and its never-synced text. It then sets a last sync
 * time, stores five jobs straight into local storage and relaunches to check the counts on the
 * three buttons. It also renders the window to a PNG and reads the buttons' laid-out text, then
 * clicks each button to check that it starts JobsActivity with the matching JobHomepage ordinal.
 */
package pt.isa.lynx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.JobHomepage;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;

/** The Homepage shows the user, the last sync and the job counts from the Sugar rows; its buttons open the lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageTest {

    @Test
    public void showsUserLastSyncAndCountsAndOpensTheLists() throws Exception {
        LynxTestSupport.startApi();
        Activity home = LynxTestSupport.signIn("tech@example.com", "lynx123");
        String screen = LynxTestSupport.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Active user: Ana Tecnica (tech@example.com)"));
        assertTrue(screen, screen.contains("Never synced"));

        User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        // Last sync is stored as a string of epoch milliseconds, and setting it replaces the
        // never-synced text with a last sync line.
        user.setLastSync(String.valueOf(System.currentTimeMillis()));
        user.save();
        // Formats the current time with the app's ISO 8601 pattern in UTC, to date the jobs meant
        // for today.
        SimpleDateFormat iso = new SimpleDateFormat(BuildConfig.DATE_ISO_8601_FORMAT, Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = iso.format(new Date());
        // Jobs 1 and 2 are open and not started, giving 2 scheduled with 1 for today; job 3 is
        // open and started, giving 1 started for today; jobs 4 and 5 together give one closed job.
        job(user, 1, today, JobState.OPEN, SyncState.SYNCED, false);
        // A fixed past date, so this job counts as scheduled but not for today.
        job(user, 2, "2024-06-04T14:00:00", JobState.OPEN, SyncState.SYNCED, false);
        job(user, 3, today, JobState.OPEN, SyncState.SYNCED, true);
        job(user, 4, today, JobState.CLOSED, SyncState.NOT_SYNCED, true);
        job(user, 5, today, JobState.REJECTED, SyncState.SYNCED, false);

        // A fresh launch rebuilds the Homepage so it reads the rows saved above.
        home = LynxTestSupport.next(LynxTestSupport.launch());
        screen = LynxTestSupport.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Last sync: "));
        assertEquals("2 scheduled jobs\n1 for today", text(home, R.id.buttonPendingJobs));
        assertEquals("1 started job\n1 for today", text(home, R.id.buttonStartedJobs));
        assertEquals("1 closed job", text(home, R.id.buttonClosedJobs));
        // the window draws, and the buttons draw the text as set, today line included
        LynxTestSupport.writePng(home, new File("target/homepage.png"));
        assertEquals("2 scheduled jobs\n1 for today", ((TextView) home.findViewById(R.id.buttonPendingJobs)).getLayout().getText().toString());
        assertEquals("1 started job\n1 for today", ((TextView) home.findViewById(R.id.buttonStartedJobs)).getLayout().getText().toString());

        // The array lists the buttons in the same order as the JobHomepage values, so button i
        // must pass ordinal i under the JOBTYPE key; -1 would mean the extra is missing.
        int[] buttons = {R.id.buttonPendingJobs, R.id.buttonStartedJobs, R.id.buttonClosedJobs};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(JobsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(JobHomepage.values()[i].ordinal(), intent.getIntExtra(BundleKey.JOBTYPE.toString(), -1));
        }
    }

    /**
     * Saves a job with only its API id, date, state, sync state, started flag and owner set; the
     * other constructor arguments are null.
     */
    private static void job(User user, int apiId, String date, JobState state, SyncState syncState, boolean started) {
        new FieldOperation(apiId, null, date, null, null, null, state, syncState, started, user, null).save();
    }

    /**
     * Reads the text as set on the view, before any layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
