/*
 * Shows sync progress messages in the sync screen's log and stores each one as a SyncLog row with
 * the current time and the logged user. The overloads differ only in how the text is built: a
 * literal string, or a string resource formatted with one or two arguments. Looking up a resource
 * needs a Context from getContext, which prefers SyncActivity's static context and falls back to
 * SyncService's. A message goes on screen only while SyncActivity.context is set, and
 * saveToDatabase is passed through to addSyncMsg.
 */
package pt.isa.lynx.utils;

import android.content.Context;

import pt.isa.lynx.activities.syncManager.SyncActivity;
import pt.isa.lynx.activities.syncManager.service.SyncService;
import pt.isa.lynx.localstorage.models.SyncLog;
import pt.isa.lynx.managers.authentication.SessionsManager;

public abstract class SyncLogs {

    /**
     * Needs no Context, so the row is stored even when neither SyncActivity nor SyncService has a
     * context set.
     */
    public static void log(String msg, boolean saveToDatabase) {
        if (SyncActivity.context != null) {
            SyncActivity.addSyncMsg(msg, saveToDatabase);
        }

        // Save the logs to database
        new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
    }

    /**
     * With no context from getContext the resource can't be resolved, so the message is neither
     * shown nor stored.
     */
    public static void log(int msgId, boolean saveToDatabase) {
        Context context = getContext();

        if (context != null) {
            String msg = context.getString(msgId);
            if (SyncActivity.context != null) {
                SyncActivity.addSyncMsg(msg, saveToDatabase);
            }

            // Save the logs to database
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }
    }

    public static void log(int msgId, String argument, boolean saveToDatabase) {
        Context context = getContext();

        if (context != null) {
            // The resource must hold a placeholder for one String: for example "Synced %s" with
            // "orders" gives "Synced orders".
            String msg = String.format(context.getString(msgId), argument);
            if (SyncActivity.context != null) {
                SyncActivity.addSyncMsg(msg, saveToDatabase);
            }

            // Save the logs to database
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }
    }

    public static void log(int msgId, String argument1, String argument2, boolean saveToDatabase) {
        Context context = getContext();

        if (context != null) {
            String msg = String.format(context.getString(msgId), argument1, argument2);
            if (SyncActivity.context != null) {
                SyncActivity.addSyncMsg(msg, saveToDatabase);
            }

            // Save the logs to database
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }
    }

    /**
     * The int needs a numeric placeholder such as %d: for example "%d items" with 3 gives "3
     * items".
     */
    public static void log(int msgId, int argument, boolean saveToDatabase) {
        Context context = getContext();

        if (context != null) {
            String msg = String.format(context.getString(msgId), argument);
            if (SyncActivity.context != null) {
                SyncActivity.addSyncMsg(msg, saveToDatabase);
            }

            // Save the logs to database
            new SyncLog(System.currentTimeMillis(), msg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }
    }

    /**
     * Returns null when neither context is set; each resource-based overload checks for that
     * before formatting.
     */
    public static Context getContext() {
        if (SyncActivity.context != null) {
            return SyncActivity.context;
        }

        if (SyncService.context != null) {
            return SyncService.context;
        }

        return null;
    }
}
