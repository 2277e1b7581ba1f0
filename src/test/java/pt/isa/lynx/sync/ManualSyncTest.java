/*
 * Runs the manual sync twice from the Homepage. The first run downloads the server's two jobs, and
 * the test checks what that stores and schedules. The second runs after job 101 is closed locally,
 * and checks that the close is uploaded. syncFrom and log are also used by ChainRulesTest and
 * FailedStepTest. log reads the text the chain writes on the Sync screen.
 */
package pt.isa.lynx.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.calls.Sync;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.Customer;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.managers.authentication.SessionsManager;

/** Homepage menu Sync, then the sync button; the chain runs against the API stand-in, then uploads a closed job. */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

    /** Opens Sync from the Homepage menu, presses the button, waits for the chain, and answers the screen it leaves for. */
    static Activity syncFrom(Activity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_sync);
        Activity sync = LynxTestSupport.next(home);
        // Robolectric does not deliver window focus by itself, so it is signalled before the
        // button is pressed.
        sync.onWindowFocusChanged(true);
        sync.findViewById(R.id.buttonSync).performClick();
        // The chain runs off the main thread, and ISSYNCING turning false ends the wait. The Sync
        // activity is returned so callers can read its log or follow it to the next screen.
        LynxTestSupport.waitUntil(() -> !Sync.ISSYNCING, 60000);
        return sync;
    }

    static String log(Activity sync) {
        return LynxTestSupport.screenText(sync.findViewById(R.id.syncTextBox));
    }

    @Test
    public void syncDownloadsTheJobsThenUploadsAClosedOne() throws Exception {
        LynxApiServer api = LynxTestSupport.startApi();
        Activity sync = syncFrom(LynxTestSupport.signIn("tech@example.com", "lynx123"));
        String log = log(sync);
        assertTrue(log, log.contains("Unit type hierarchy downloaded.") && log.contains("2 new jobs.") && log.contains("Sync finished"));

        // A finished sync leaves for the Homepage, whose pending-jobs button counts the downloaded
        // jobs.
        Activity home = LynxTestSupport.next(sync);
        assertTrue(home instanceof HomepageActivity);
        assertEquals("2 scheduled jobs", ((android.widget.TextView) home.findViewById(R.id.buttonPendingJobs)).getText().toString());
        assertEquals(2, FieldOperation.count(FieldOperation.class));
        assertEquals(2, Customer.count(Customer.class));
        assertEquals(1, Unit.find(Unit.class, "hardware_id = ?", "861785002058700").size());
        assertTrue(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync() != null);
        assertTrue(api.getLog().stream().anyMatch(l -> l.contains("field operations [101,102] marked synced")));
        Context c = LynxTestSupport.context();
        // One notification and a scheduled alarm are left behind by a sync that brought new jobs.
        assertEquals(1, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);

        // closed on the app as FinishJobFragment does
        FieldOperation job = FieldOperation.findByApiId(101);
        job.setExecutedDate("2024-06-03T10:00:00.000Z");
        job.setState(JobState.CLOSED);
        // NOT_SYNCED is what marks the closed job for upload by the next sync.
        job.setSyncState(SyncState.NOT_SYNCED);
        job.setObservations("Logger installed");
        job.save();
        sync = syncFrom(home);
        assertTrue(log(sync), log(sync).contains("Closed job 101 uploaded."));
        // The server's first job must now carry the uploaded state and observations.
        JsonElement closed = api.getData().getAsJsonArray("fieldOperations").get(0);
        assertEquals("CLOSED", closed.getAsJsonObject().get("state").getAsString());
        assertEquals("Logger installed", closed.getAsJsonObject().get("observations").getAsString());
        // The device keeps only the other job, since the uploaded one is removed locally.
        assertEquals(1, FieldOperation.count(FieldOperation.class));
    }
}
