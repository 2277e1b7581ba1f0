/*
 * Starts the background sync job when a broadcast arrives. A boot-completed broadcast reschedules
 * the alarm through Utils.setNextAlarm and then enqueues SyncService right away. Any other
 * broadcast enqueues the job only when isFired finds no accepted firing in the last four minutes.
 * The time of the last accepted firing is kept in the app's private shared preferences, so the
 * throttle still holds after the process restarts.
 */
package pt.isa.lynx.activities.syncManager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import pt.isa.lynx.utils.Utils;

public class SyncBroadcastReceiver extends BroadcastReceiver
{
    private  final String bootCompletedIntent = "android.intent.action.BOOT_COMPLETED";

    @Override
    public synchronized void onReceive(Context context, Intent intent)
    {
        // A null intent or a null action skips the boot branch and goes through the throttle
        // instead.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(bootCompletedIntent))
        {
            Utils.setNextAlarm(null, context, false);
            startForegroundService(context);
        }
        else if(!isFired(context))
        {
            startForegroundService(context);
        }
    }

    private synchronized void startForegroundService(Context context)
    {
        SyncService.enqueueWork(context, new Intent(context, SyncService.class));
    }


    /**
     * Returns true without writing anything when the stored time is at most four minutes before
     * now. Otherwise it stores now and returns false. A missing value reads as 0 and counts as a
     * first run. Example: a firing is accepted at t; a broadcast at t+3 min gets true and is
     * ignored; one at t+5 min gets false, is accepted, and t+5 becomes the new base.
     */
    public synchronized boolean isFired(Context context)
    {
        boolean result = true;
        SharedPreferences sp = context.getSharedPreferences(Utils.LYNX_PREFERENCES_STRING, Context.MODE_PRIVATE);
        Long lastFired = sp.getLong(Utils.PREFERENCE_LAST_BROADCAST_FIRED, 0);

        if(lastFired > 0)
        {
            if((System.currentTimeMillis() <= (lastFired + Utils.FOUR_MINUTES_IN_MILLISECONDS)))
            {
                // Last time fired less than four minutes ago
                result = true;
            }
            else
            {
                // Last time fired more than four minutes ago
                SharedPreferences.Editor lastFiredEditor = sp.edit();
                lastFiredEditor.putLong(Utils.PREFERENCE_LAST_BROADCAST_FIRED, System.currentTimeMillis());
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                lastFiredEditor.apply();
                result = false;
            }
        }
        else
        {
            // First execution
            SharedPreferences.Editor lastFiredEditor = sp.edit();
            lastFiredEditor.putLong(Utils.PREFERENCE_LAST_BROADCAST_FIRED, System.currentTimeMillis());
            lastFiredEditor.apply();
            result = false;
        }
        return result;
    }
}
