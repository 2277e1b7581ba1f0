/*
 * Runs one background sync for each enqueued job. onHandleWork reschedules the next alarm first.
 * It then returns early unless auto-sync is on, the network is up, mobile data is allowed or not
 * in use, a logged-in user exists or can be restored from a saved session, and the last sync is
 * old enough. Only after all of these does it register SubscribedEvents once and call
 * Sync.start(). onDestroy reschedules the alarm again. The context is a static field shared by
 * every instance, set by the one-argument constructor or else from the application context.
 */
package pt.isa.lynx.activities.syncManager.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.Date;

import pt.isa.lynx.activities.syncManager.calls.SubscribedEvents;
import pt.isa.lynx.activities.syncManager.calls.Sync;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Preferences;
import pt.isa.lynx.utils.Utils;

public class SyncService extends JobIntentService
{
    private Preferences preferences;
    /**
     * JobIntentService expects the same job id on every enqueue for this service class.
     */
    static final int JOB_ID = 1000;
    public static final String TAG = "LynxBackgroundService";
    public static Context context;

    public SyncService() {
    }

    public SyncService(Context appContext) {

        context = appContext;
    }

    static void enqueueWork(Context context, Intent work) {
            enqueueWork(context, SyncService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        if (context == null)
        {
            context = getApplicationContext();
        }

        // This must come before setNextAlarm, which passes this field on. onDestroy reuses the
        // value left by the last handled job.
        preferences = new Preferences(context);
        // Called before any early return, so the next alarm is set whatever this run goes on to
        // decide.
        setNextAlarm();

        if (preferences.getAutoSyncPeriod() > 0)
        {
            if (Utils.isInternetAvailable(context))
            {
                if (preferences.getAutoSyncWifiOnly() && Utils.isConnectedByMobileData(context))
                {
                    return;
                }

                if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null)
                {
                    if(SessionsManager.getInstance().isSavedSessionExists(context))
                    {
                        // If this lookup finds no user, the last-sync check below is skipped and
                        // the sync still starts.
                        SessionsManager.LOCAL_STORAGE_LOGGED_USER = User.findByEmail(SessionsManager.getInstance().getLoggedUser());
                    }
                    else
                    {
                        return;
                    }
                }

                if(SessionsManager.LOCAL_STORAGE_LOGGED_USER != null)
                {
                    if (SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync() != null)
                    {
                        Date lastSync = new Date();
                        // The stored last sync is epoch milliseconds held as text; Long.parseLong
                        // throws on anything that is not a number.
                        lastSync.setTime(Long.parseLong(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync()));
                        long lastSyncLong = lastSync.getTime();

                        // Skips when the last sync is newer than the period minus a four-minute
                        // margin. With a two-hour period the cut-off is 116 minutes ago: a sync
                        // 100 minutes ago skips, one 118 minutes ago runs.
                        if (lastSyncLong > (System.currentTimeMillis() - (preferences.getAutoSyncPeriod() * Utils.HOUR_IN_MILLISECONDS) + Utils.FOUR_MINUTES_IN_MILLISECONDS))
                        {
                            return;
                        }
                    }
                }

                // Registers the event subscriptions only while no instance exists yet in this
                // process.
                if(SubscribedEvents.instance == null)
                {
                    new SubscribedEvents();
                    SubscribedEvents.register();
                }

                Sync.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The finally block keeps super.onDestroy running even if rescheduling throws.
        try
        {
            setNextAlarm();
        }
        finally
        {
            super.onDestroy();
        }
    }

    public synchronized void setNextAlarm()
    {
          Utils.setNextAlarm(preferences, context, true);
    }
}
