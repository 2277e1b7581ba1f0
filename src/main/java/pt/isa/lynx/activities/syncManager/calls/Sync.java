/*
 * Runs one full synchronisation as a numbered sequence of steps held in the static STATE counter.
 * start() resets the counters and flags, writes the start log entry, and calls next(). next()
 * advances STATE and dispatches the matching step, and repeat() re-runs the current step. Each
 * step is expected to call back into next() or repeat() when it is done; UploadPhotos in this
 * document does so from start() and callback(). The run ends in finishSync(), which logs,
 * notifies, reschedules the alarm and clears ISSYNCING. Every field is static, so all steps share
 * one sync state per process.
 */
package pt.isa.lynx.activities.syncManager.calls;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.activities.syncManager.SyncActivity;
import pt.isa.lynx.activities.syncManager.service.SyncService;
import pt.isa.lynx.localstorage.models.HierarchyVersion;
import pt.isa.lynx.localstorage.models.SyncLog;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.models.FieldOperation;
import pt.isa.lynx.utils.Preferences;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;
import java.text.DateFormat;

/**
 *  This class represents a full sync process.
 *  It starts all necessary subprocess that will achieve a full
 *  sync of jobs, data, etc
 */
public abstract class Sync {
    /**
     * Ids added through addFieldOperationToSync; start() does not empty this list, only
     * clearFieldOperationsToSync() does.
     */
    private static List<Integer> FIELD_OPERATIONS_SYNCED = new ArrayList<>();
    /**
     * Emptied at the beginning of every run by start().
     */
    private static List<FieldOperation> FIELD_OPERATIONS_RECEIVED_BY_API = new ArrayList<>();

    /**
     * Index into the syncState switch. start() sets it to -1 so the first next() dispatches step
     * 0, and values above 29 dispatch nothing.
     */
    public static int STATE;

    /**
     * Created in start() only when a service context exists, so it can be null or left over from
     * an earlier run; the error flag it holds drives the end-of-sync animation.
     */
    public static Preferences PREFERENCES;

    /**
     * Guards start() against a second concurrent run; cleared at the end of finishSync() or at
     * once when no user is logged in.
     */
    public static boolean ISSYNCING;
    /**
     * saveHierarchyVersion() writes to the database only while this is true and
     * HIERARCHY_API_VERSION is non-null; start() resets it to true.
     */
    public static boolean HAS_NEW_HIERARCHY = true;

    public static Integer HIERARCHY_API_VERSION;
    /**
     * The three job counters are reset in start() and read only by finishSync() to choose the
     * notification; JOBS_SKIPPED is reset but not read in this class.
     */
    public static int JOBS_SYNC_WITH_SUCCESS;
    public static int JOBS_SYNC_WITH_ERROR;
    public static int NEWJOBS;
    public static int JOBS_SKIPPED;

    /**
     * Returns the live list rather than a copy, so later additions show through a reference
     * obtained earlier.
     */
    public static List<Integer> getFieldOperationsToSync() {
        return FIELD_OPERATIONS_SYNCED;
    }

    public static void addFieldOperationToSync(int id) {
        if (FIELD_OPERATIONS_SYNCED == null) FIELD_OPERATIONS_SYNCED = new ArrayList<>();
        FIELD_OPERATIONS_SYNCED.add(id);
    }

    /**
     * Replaces the list instead of clearing it, so a list fetched earlier through the getter keeps
     * its old contents.
     */
    public static void clearFieldOperationsToSync() {
        FIELD_OPERATIONS_SYNCED = new ArrayList<>();
    }

    /**
     * Created lazily, so callers never get null from this getter.
     */
    public static List<FieldOperation> getFieldOperationsReceivedByAPI() {
        if (FIELD_OPERATIONS_RECEIVED_BY_API == null) FIELD_OPERATIONS_RECEIVED_BY_API = new ArrayList<>();
        return FIELD_OPERATIONS_RECEIVED_BY_API;
    }

    public static void addFieldOperationToReceivedByApi(FieldOperation fieldOperation) {
        if (FIELD_OPERATIONS_RECEIVED_BY_API == null) FIELD_OPERATIONS_RECEIVED_BY_API = new ArrayList<>();
        FIELD_OPERATIONS_RECEIVED_BY_API.add(fieldOperation);
    }

    public static void clearFieldOperationsReceivedByApi(){
        FIELD_OPERATIONS_RECEIVED_BY_API = new ArrayList<>();
    }

    /**
     ** Starting of all syncs calls - first state
     * Flow:
     *
     *  START
     *  1. Cancel Jobs in API and update status in local DB
     *  2. Reject Jobs in API and update status in local DB
     *  3. Close Jobs in API and update status in local DB
     *  4. Send photos
     *  5. Check for new hierarchy
     *  6. Sync hierarchy data
     *  7. Sync metadata
     *  8. Finish
     */
    public synchronized static void start() {
        // Calls made while a run is active are ignored rather than queued.
        if (!ISSYNCING) {
            ISSYNCING = true;
            JOBS_SYNC_WITH_SUCCESS = 0;
            JOBS_SYNC_WITH_ERROR = 0;
            NEWJOBS = 0;
            // -1 plus the increment in next() gives step 0, the job cancellation call.
            STATE = -1;
            HAS_NEW_HIERARCHY = true;
            HIERARCHY_API_VERSION = null;
            JOBS_SKIPPED = 0;

            clearFieldOperationsReceivedByApi();

            // Without a logged-in user no step runs and the flag is dropped again, so the sync
            // ends without a log or notification.
            if(SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
                SyncLog.deleteOldLogs();
                SyncLog.FixEmptyUser(SessionsManager.LOCAL_STORAGE_LOGGED_USER);
                SyncLog.updateLastLogs(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());
                Context serviceContext = SyncLogs.getContext();
                // With no context there is no start message, no alarm, and no Preferences reset,
                // but the steps still run.
                if (serviceContext != null) {
                    String startSyncMsg = String.format(SyncLogs.getContext().getString(R.string.sync_start_msg), Utils.parseTimestampToStringDay(System.currentTimeMillis(), DateFormat.SHORT));
                    SyncActivity.addSyncMsg(startSyncMsg, false);
                    SyncLog syncLog = new SyncLog(System.currentTimeMillis(), startSyncMsg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true);
                    syncLog.save();

                    Utils.setNextAlarm(null, serviceContext, false);
                    PREFERENCES = new Preferences(serviceContext);
                    // The error flag is cleared here so that only this run's steps, or stop(), can
                    // set it again.
                    if (PREFERENCES != null) PREFERENCES.setSyncWithError(false);
                }

                HomepageActivity.syncAnimation();
                Sync.next();
            } else {
                ISSYNCING = false;
            }

        }
    }


    /**
     * Execute next step of sync
     */
    public synchronized static void next() {
        // Increment then dispatch. A step that finishes synchronously and calls next() recurses
        // into the following step on the same thread.
        STATE++;
        syncState();
    }

    /**
     * Re-dispatches the same STATE; UploadPhotos uses this after deleting a missing photo so the
     * step rereads the remaining unsynced photos.
     */
    public synchronized static void repeat() {
        syncState();
    }

    /**
     * Sync states that will be synced in a row
     */
    private synchronized static void syncState() {
        // Steps 0–3 send local changes, 4–16 fetch hierarchy and catalogue data, 17 stores the
        // hierarchy version, 18–28 fetch more data, and 29 finishes. A STATE beyond 29 does
        // nothing, so an extra next() after finishing is ignored.
        switch (STATE) {
            case 0: {
                CancelJob.start();
                break;
            }
            case 1: {
                RejectJob.start();
                break;
            }
            case 2: {
                CloseJob.start();
                break;
            }
            case 3: {
                UploadPhotos.start();
                break;
            }
            case 4: {
                GetHierarchyVersion.start();
                break;
            }
            case 5: {
                GetFieldOperationStatus.start();
                break;
            }
            case 6: {
                GetFieldOperationReasons.start();
                break;
            }
            case 7: {
                GetSensorTypes.start();
                break;
            }
            case 8: {
                GetUnitProtocols.start();
                break;
            }
            case 9: {
                GetUnitStatus.start();
                break;
            }
            case 10: {
                GetDeviceStatus.start();
                break;
            }
            case 11: {
                GetUnitTypes.start();
                break;
            }
            case 12: {
                GetDeviceTypes.start();
                break;
            }
            case 13: {
                GetMeasurementUnits.start();
                break;
            }
            case 14: {
                GetTagTypes.start();
                break;
            }
            case 15: {
                GetInputTypes.start();
                break;
            }
            case 16: {
                GetUnitTypeHierarchy.start();
                break;
            }
            case 17: {
                // Runs inline and calls next() itself, so no asynchronous callback is involved for
                // this step.
                saveHierarchyVersion();
                break;
            }
            case 18: {
                GetMeasurementPointTypes.start();
                break;
            }
            case 19: {
                GetMeasurementPointCategories.start();
                break;
            }
            case 20: {
                GetMaterialTypes.start();
                break;
            }
            case 21: {
                GetFieldOperationTypes.start();
                break;
            }
            case 22: {
                GetKeyTypes.start();
                break;
            }
            case 23: {
                GetMeasurementPointAttributeKey.start();
                break;
            }
            case 24: {
                GetMeasurementPointTypeMeasurementPointAttributeKey.start();
                break;
            }
            case 25: {
                GetMobileNetworks.start();
                break;
            }
            case 26: {
                GetUserFieldOperations.start();
                break;
            }
            case 27: {
                FieldOperationsSynced.start();
                break;
            }
            case 28: {
                GetProductTypesByCustomer.start();
                break;
            }
            case 29: {
                finishSync();
                break;
            }
            default: {
                break;
            }
        }
    }



    /**
     * Save hierarchy version into the local db
     */
    private static void saveHierarchyVersion(){
        // Example: stored version 3 and API version 4 go through fromEntityUpdate and are saved.
        // Equal versions save the existing row unchanged, and with no stored row one is built from
        // the API version.
        if(HAS_NEW_HIERARCHY && HIERARCHY_API_VERSION != null){
            HierarchyVersion db_version = HierarchyVersion.getCurrentHierarchyVersion();
            if(db_version == null) {
                db_version = ApiToLocalMappers.fromEntity(HIERARCHY_API_VERSION.intValue());
            }else{
                if(HIERARCHY_API_VERSION.intValue() != db_version.getVersion()){
                    db_version = ApiToLocalMappers.fromEntityUpdate(HIERARCHY_API_VERSION.intValue(), db_version);
                }
            }
            db_version.save();
        }
        // Advances unconditionally, including when nothing was saved.
        Sync.next();
    }


    /**
     * Stop current state -> will not break any other process -> leaves the current one running
     */
    public synchronized static void stop() {
        // Marks the run as failed before finishing. STATE is not reset, so a step already running
        // that later calls next() continues the sequence from where it was.
        if (PREFERENCES != null) {
            PREFERENCES.setSyncWithError(true);
        }
        finishSync();
    }

    /**
     * Finish current sync operation -> set flags, notify the user and finish current activities
     */
    public synchronized static void finishSync() {
        // With no context, logging, notifications and the alarm are skipped, but the homepage
        // update and the ISSYNCING reset below still happen.
        Context serviceContext = SyncLogs.getContext();
        if (serviceContext != null) {
            // When SyncActivity is open it handles the finish. Otherwise the finish is logged here
            // and the user's last-sync time is stored as epoch milliseconds in text form.
            if (SyncActivity.context != null) {
                SyncActivity.finishSync();
            } else {
                long timestamp = System.currentTimeMillis();
                String finishSyncMsg = String.format(SyncService.context.getString(R.string.sync_finish_msg), Utils.parseTimestampToStringDay(timestamp, DateFormat.SHORT));
                if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
                    SyncLog syncLog = new SyncLog(timestamp, finishSyncMsg, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true);
                    syncLog.save();

                    SessionsManager.LOCAL_STORAGE_LOGGED_USER.setLastSync(String.valueOf(timestamp));

                    SessionsManager.LOCAL_STORAGE_LOGGED_USER.save();
                }
                SyncActivity.checkSyncedJobs();
            }

            // Only one notification is shown, with errors taking priority. Example: 2 errors and 5
            // successes give only the upload-error text, built with the plural form for 2 jobs.
            if (Sync.JOBS_SYNC_WITH_ERROR > 0) {
                Sync.createNotification(String.format(serviceContext.getString(R.string.sync_notification_job_upload_error), String.format(serviceContext.getResources().getQuantityString(R.plurals.jobs_format, Sync.JOBS_SYNC_WITH_ERROR), Sync.JOBS_SYNC_WITH_ERROR)), serviceContext);
            } else if (Sync.JOBS_SYNC_WITH_SUCCESS > 0) {
                Sync.createNotification(String.format(serviceContext.getString(R.string.sync_notification_job_upload_success), String.format(serviceContext.getResources().getQuantityString(R.plurals.jobs_format, Sync.JOBS_SYNC_WITH_SUCCESS), Sync.JOBS_SYNC_WITH_SUCCESS)), serviceContext);
            }else if (Sync.NEWJOBS > 0) {
                Sync.createNotification(String.format(serviceContext.getResources().getQuantityString(R.plurals.jobs_new_format, NEWJOBS), NEWJOBS), serviceContext);
            }

            Utils.setNextAlarm(null, serviceContext, false);
        }

        // The animation has to stop on the UI thread; the error flag is read when the Runnable
        // runs, not when it is posted.
        if (HomepageActivity.context != null) {
            HomepageActivity.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PREFERENCES != null) HomepageActivity.context.syncAnimEnd(PREFERENCES.isSyncWithError());
                }
            });
        }
        // Cleared last, so start() cannot begin a new run before the finishing work above is done.
        ISSYNCING = false;
    }

    /**
     * Create a new notification for when the sync flow has finished
     *
     * @param content label appear in notification
     * @param ctx Context used to show the notification
     */
    public synchronized static void createNotification(String content, Context ctx) {
        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx, Utils.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(ctx.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(content)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Intent notificationIntent = new Intent(ctx, LoginActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its extras,
        // for every sync notification.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new sync notification replace the previous one rather than
        // stack.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
