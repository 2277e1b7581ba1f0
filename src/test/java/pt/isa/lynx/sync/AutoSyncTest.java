/*
 * Checks the boot-triggered automatic sync. A boot broadcast schedules an alarm for
 * SyncBroadcastReceiver and enqueues SyncService, whose work runTheEnqueuedWork then runs by hand.
 * The same boot is sent three times, with state carried between them. On mobile data nothing is
 * fetched. On Wi-Fi the jobs are downloaded and a notification is posted. A third run right after
 * fetches nothing. jobsAsked counts requests to the jobs endpoint in the server log, which is how
 * each run's outcome is measured.
 */
package pt.isa.lynx.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.activities.syncManager.calls.Sync;
import pt.isa.lynx.activities.syncManager.service.SyncBroadcastReceiver;
import pt.isa.lynx.activities.syncManager.service.SyncService;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.managers.authentication.SessionsManager;

/** The boot broadcast arms the alarm and enqueues SyncService, which syncs on Wi-Fi only and not again right after. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {

    /** Robolectric's JobScheduler only records the enqueued work: it is handed to the service as the host would. */
    private static void runEnqueuedWork(Context c) throws Exception {
        JobScheduler scheduler = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Finding SyncService under job id 1000 shows the boot broadcast reached the enqueue.
        assertEquals(SyncService.class.getName(), scheduler.getPendingJob(1000).getService().getClassName());
        // Clearing the queue lets each later boot be checked against its own enqueued work only.
        scheduler.cancelAll();
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // onHandleWork is not public, so it is called by reflection with an intent aimed at
        // SyncService.
        Method work = SyncService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(c, SyncService.class));
        // The sync runs on its own thread. ISSYNCING turning false marks its end, and the wait is
        // limited to 60 seconds.
        LynxTestSupport.waitUntil(() -> !Sync.ISSYNCING, 60000);
    }

    private static long jobsAsked(LynxApiServer api) {
        return api.getLog().stream().filter(l -> l.contains("/fieldoperations/me")).count();
    }

    @Test
    public void bootSyncsOnWifiOnlyOncePerPeriod() throws Exception {
        LynxApiServer api = LynxTestSupport.startApi();
        LynxTestSupport.signIn("tech@example.com", "lynx123");
        Context c = LynxTestSupport.context();
        // With the cached user cleared, the service must load the signed-in user again, as it
        // would after a reboot.
        SessionsManager.LOCAL_STORAGE_LOGGED_USER = null; // a new process after the reboot
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(c.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        assertEquals(SyncBroadcastReceiver.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        runEnqueuedWork(c);
        // Under the Wi-Fi-only setting, the sync stops on mobile data before asking for jobs.
        assertEquals("mobile data with the Wi-Fi-only setting", 0, jobsAsked(api));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(c.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runEnqueuedWork(c);
        assertEquals(1, jobsAsked(api));
        assertEquals(2, FieldOperation.count(FieldOperation.class));
        // The last-sync time stored here is what makes the third boot below skip the download.
        assertTrue(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync() != null);
        NotificationManager notifications = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both downloaded jobs are counted in the notification text.
        assertEquals("2 new jobs", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());

        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(c.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runEnqueuedWork(c);
        // Right after a sync, a new boot must not ask for jobs again, so the count stays at 1.
        assertFalse("synced again within the period", jobsAsked(api) > 1);
    }
}
