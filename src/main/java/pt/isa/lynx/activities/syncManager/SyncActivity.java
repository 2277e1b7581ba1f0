/*
 * Runs the sync screen: a button that starts a sync, a scrolling log of timestamped messages, a
 * count of closed jobs still waiting to sync, and the time of the last sync. The activity
 * instance, its views and the busy flag sit in static fields, so the public static methods work
 * without an instance at hand and post their view changes through runOnUiThread. syncNow resets
 * the log and error flag, runs checkSyncedJobs, then calls Sync.start. Progress arrives through
 * addSyncMsg and completion through finishSync, which ends by calling checkSyncedJobs, which in
 * turn calls checkClosedJobs. onCreate binds the button and status views, and onStart sets context
 * and the log views that the message methods need.
 */
package pt.isa.lynx.activities.syncManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dd.processbutton.iml.ActionProcessButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.calls.SubscribedEvents;
import pt.isa.lynx.activities.syncManager.calls.Sync;
import pt.isa.lynx.localstorage.enums.JobHomepage;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.localstorage.models.SyncLog;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Preferences;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;
import java.text.DateFormat;

/**
 * 'Sync' category from navigator
 *
 * @see BaseActivity
 */
public class SyncActivity extends BaseActivity {

    //region PROPERTIES

    public static SyncActivity context;
    /**
     * Shared busy flag: syncNow and every non-error addSyncMsg set it, and error messages and
     * finishSync clear it. It is never cleared in onStop, so onResume can show the busy button
     * again while a sync still runs.
     */
    public static boolean isSyncing = false;

    /**
     * Created in onResume only while null; it holds the error flag that survives across syncs and
     * screen restarts.
     */
    public static Preferences lynxPreferences;

    public static TextView mLastSync;
    public static TextView syncTextBox;
    public static TextView syncStateText;
    public static String noJobsForSync;
    public static ActionProcessButton buttonSync;
    public static ScrollView scroller;

    /**
     * Mirrors the window focus from onWindowFocusChanged; finishSync leaves for the homepage only
     * while this is true.
     */
    public static boolean hasFocus;

    //endregion

    //region STATIC

    public static synchronized void addSyncMsg(final String msg, final boolean isError) {
        // Does nothing until onStart has set context; all view work is posted to the UI thread, so
        // callers on any thread may use it.
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                final long timestamp = System.currentTimeMillis(); // taken when the message is posted, not when it is shown

                @Override
                public void run() {

                    // The log views are set in onStart; if they are not bound yet, the text is
                    // dropped but the button state below is still updated.
                    if (syncTextBox != null && scroller != null) {
                        // Each line is built from the sync_message_base template with the short
                        // hour of the timestamp and the message, and the scroll view then moves to
                        // the bottom of the text.
                        syncTextBox.append(context.getString(R.string.sync_message_base, Utils.parseTimestampToStringHour(timestamp, DateFormat.SHORT), msg));
                        scroller.smoothScrollTo(0, syncTextBox.getBottom());
                    }

                    // An error message sets the error flag, clears busy and re-enables the button.
                    // Any other message marks the sync busy with progress 1, so finishSync's own
                    // completion message briefly sets busy before finishSync clears it.
                    if (isError) {
                        lynxPreferences.setSyncWithError(true);
                        isSyncing = false;
                        buttonSync.setEnabled(true);
                    } else {
                        isSyncing = true;
                        buttonSync.setEnabled(false);
                        buttonSync.setProgress(1);
                    }

                }
            });
        }
    }

    /**
     * Marks a sync as finished: it logs and saves the completion message, stamps the user's last
     * sync time, picks the button end state, and then re-checks the jobs.
     */
    public static synchronized void finishSync() {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String complete = String.format(context.getString(R.string.sync_finish_msg), Utils.parseTimestampToStringDay(System.currentTimeMillis(), DateFormat.SHORT));

                    // all routine to mark a sync as finished
                    addSyncMsg(complete + "\n", false);
                    new SyncLog(System.currentTimeMillis(), complete, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
                    if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
                        // The last sync time is stored as a millisecond string; checkClosedJobs
                        // reads it back with Long.valueOf.
                        SessionsManager.LOCAL_STORAGE_LOGGED_USER.setLastSync(String.valueOf(System.currentTimeMillis()));
                        SessionsManager.LOCAL_STORAGE_LOGGED_USER.save();
                    }

                    // The error flag is cleared in syncNow, so only an error message from this run
                    // shows the failed state (-1). Otherwise the button shows 100 and the screen
                    // may move on.
                    if (lynxPreferences.isSyncWithError()) {
                        buttonSync.setProgress(-1);
                    } else {
                        buttonSync.setProgress(100);

                        // The flags start a new task for the homepage and clear the current one,
                        // so Back does not return to this screen.
                        if (hasFocus) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            context.finish();
                        }
                    }

                    // This runs after addSyncMsg has set busy for the completion message, so the
                    // sync ends idle with the button enabled.
                    isSyncing = false;
                    buttonSync.setEnabled(true);
                    checkSyncedJobs();
                }
            });
        }
    }

    /**
     * Runs its database work on the caller's thread. Synced operations are deleted, operations
     * with pending photos are either deleted or kept, and each case adds one line to a report that
     * is shown and saved.
     */
    public static synchronized void checkSyncedJobs() {

        // With no context from SyncLogs, no operation is inspected and the report stays empty, but
        // checkClosedJobs is still called at the end.
        Context c = SyncLogs.getContext();
        String msg = "";
        if (c != null) {
            List<FieldOperation> fieldOperations = FieldOperation.listAll(FieldOperation.class);
            for (FieldOperation operation : fieldOperations) {
                if (operation.getSyncState() == SyncState.SYNCED) {
                    // Report lines are joined by newlines with none before the first line. For
                    // example, synced operations with ids 12 and 15 give two check_jobs_synced
                    // lines.
                    if (!msg.equals("")) {
                        msg += "\n";
                    }
                    msg += String.format(c.getString(R.string.check_jobs_synced), operation.getApiId());

                    // delete field operation
                    operation.delete();
                } else if (operation.getSyncState().toString().equals(SyncState.PHOTOS_NOT_SYNCED.toString()) && operation.getAllPhotos() != null) {
                    // check if all photos are synced
                    int if_notSyncPhotos = 0;
                    // Counts photos not yet synced; for example, 3 photos with 1 unsynced gives 1,
                    // so the operation stays and a pending line is added.
                    List<Photo> photos = operation.getAllPhotos();
                    for (Photo photo : photos) {
                        if (!photo.isSynced()) {
                            if_notSyncPhotos++;
                        }
                    }

                    // if all photos synced, delete field operation
                    if (if_notSyncPhotos == 0) {
                        if (!msg.equals("")) {
                            msg += "\n";
                        }
                        // Once all photos are synced, the whole hierarchy is removed with
                        // deleteFieldOperationHierarchy, where a fully synced operation above used
                        // a plain delete.
                        msg += String.format(c.getString(R.string.check_jobs_synced), operation.getApiId());

                        // delete field operation
                        FieldOperation.deleteFieldOperationHierarchy(operation);
                    } else {
                        if (!msg.equals("")) {
                            msg += "\n";
                        }
                        msg += String.format(c.getString(R.string.check_jobs_photo_pending), operation.getApiId());
                        // The state is set again to the same pending value and saved, so the
                        // operation is checked again on the next call.
                        operation.setSyncState(SyncState.PHOTOS_NOT_SYNCED);
                        operation.save();
                    }
                }
            }
        }

        // message needs to be 'final' to run on UI thread
        final String logText = msg;

        if (context != null) {
            if (!logText.equals("")) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The busy flag and progress are captured before addSyncMsg changes them.
                        final boolean wasSyncing = isSyncing;
                        final int progress = buttonSync.getProgress();
                        addSyncMsg(logText, false);
                        // addSyncMsg marks the sync busy for any non-error message, so the flag,
                        // button and progress are restored after it.
                        isSyncing = wasSyncing;
                        buttonSync.setEnabled(!wasSyncing);
                        buttonSync.setProgress(progress);
                    }
                });
            }
        }

        // save message on disk
        if (!logText.equals("")) {
            // The report is saved even when no activity is shown, so refreshLastLog can display it
            // later.
            new SyncLog(System.currentTimeMillis(), logText, SessionsManager.LOCAL_STORAGE_LOGGED_USER, true).save();
        }

        // Always runs last, so the closed-job summary reflects any deletions made above.
        checkClosedJobs();
    }

    /**
     * Refreshes the closed-job summary and the last-sync label on the UI thread, and only while a
     * user is logged in.
     */
    public static synchronized void checkClosedJobs() {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null) {
                        List<FieldOperation> fieldOpClosed = SessionsManager.LOCAL_STORAGE_LOGGED_USER.getFieldOperations(JobHomepage.CLOSED);
                        if (fieldOpClosed != null && fieldOpClosed.size() > 0) {
                            int if_notSync = 0;
                            int if_notSyncPhotos = 0;

                            for (FieldOperation operation : fieldOpClosed) {

                                // Only NOT_SYNCED and PHOTOS_NOT_SYNCED are counted; other states
                                // do not affect the summary.
                                if (operation.getSyncState() == SyncState.NOT_SYNCED) {
                                    if_notSync++;
                                }
                                if (operation.getSyncState() == SyncState.PHOTOS_NOT_SYNCED) {
                                    if_notSyncPhotos++;
                                }
                            }

                            // When both counts are zero, or the list is empty or null, the "no
                            // jobs" text is shown.
                            if (if_notSync == 0 && if_notSyncPhotos == 0) {
                                syncStateText.setText(noJobsForSync);
                                // The last sync label is refreshed below in this case too.
                            } else {

                                // Each count selects its plural form and is also the value
                                // inserted. For example, 2 and 0 give two phrases placed into
                                // sync_state_text_base.
                                String quantityString = context.getResources().getQuantityString(R.plurals.closed_jobs_not_sync, if_notSync, if_notSync);
                                String quantityStringPhotos = context.getResources().getQuantityString(R.plurals.closed_jobs_not_photo_sync, if_notSyncPhotos, if_notSyncPhotos);

                                syncStateText.setText(context.getString(R.string.sync_state_text_base, quantityString, quantityStringPhotos));
                            }
                        } else {
                            syncStateText.setText(noJobsForSync);
                        }

                        // A stored millisecond string is shown as a medium date and a short time;
                        // a missing value shows the "never" text.
                        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync() != null) {
                            mLastSync.setText(context.getString(R.string.homepage_title_last_sync, Utils.parseTimestampToStringDateTime(Long.valueOf(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getLastSync()), DateFormat.MEDIUM, DateFormat.SHORT)));
                        } else {
                            mLastSync.setText(context.getString(R.string.last_sync_never));
                        }
                    }
                }
            });
        }
    }

    //endregion

    //region ANDROID

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Copied to the static field because finishSync has no instance of its own.
        SyncActivity.hasFocus = hasFocus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the layout is set, so a session check happens before any view is bound.
        checkUserLogged();

        setContentView(R.layout.activity_sync);

        // Only one SubscribedEvents is created; later screens reuse the existing static instance.
        if (SubscribedEvents.instance == null) {
            new SubscribedEvents();
        }

        // XML identification
        buttonSync = (ActionProcessButton) findViewById(R.id.buttonSync);
        syncStateText = (TextView) findViewById(R.id.syncStateText);
        noJobsForSync = getString(R.string.no_jobs_for_sync);
        noJobsForSync = getString(R.string.no_jobs_for_sync);
        mLastSync = (TextView) findViewById(R.id.lastSync);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_phone:
                Utils.showPopupToCallSupport(this);
                break;
            case R.id.action_share:

                // Addresses are joined with a trailing space after each, only for display in the
                // dialog text.
                String emails = "";
                for (String otherEmail : BuildConfig.EMAIL_ADDRESSED_TO) {
                    emails += otherEmail + " ";
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(getResources().getString(R.string.dialog_send_email_title));
                builder.content(getResources().getString(R.string.dialog_send_email_content, emails));
                builder.positiveText(getResources().getString(R.string.dialog_send_email_positive));
                builder.negativeText(getResources().getString(R.string.dialog_send_email_negative));

                builder.callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The log file name comes from the current time, and its content is the
                        // visible log text plus the app version label.
                        File syncLogFile = Utils.createTxtFile(getApplicationContext(),
                                String.format("Logs%s.txt", new SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'ss's'").format(new Date())),
                                syncTextBox.getText().toString()
                                        + "\n" + getResources().getString(R.string.common_app_version_label, BuildConfig.VERSION_NAME));

                        // Steps run in order (log file, database export, email), and each failure
                        // shows its own warning and stops the chain.
                        if (syncLogFile != null) {
                            File dbFile = Utils.exportDB(getApplicationContext());
                            if (dbFile != null) {
                                List<File> files = new ArrayList<>();
                                files.add(dbFile);
                                files.add(syncLogFile);
                                if (!Utils.sendEmail(context, files)) {
                                    showPopupWarningMessage(context, getString(R.string.dialog_send_email_fail_title), getString(R.string.dialog_send_email_fail_content));
                                }
                            } else {
                                showPopupWarningMessage(context, getString(R.string.dialog_send_email_cannot_create_database_title), getString(R.string.dialog_send_email_cannot_create_database_content));
                            }
                        } else {
                            showPopupWarningMessage(context, getString(R.string.dialog_send_email_cannot_create_log_file_title), getString(R.string.dialog_send_email_cannot_create_log_file_content));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                });

                // The dialog theme follows the activity theme: light for the light theme and dark
                // otherwise.
                builder.theme(getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                builder.show();
                break;
            default:
                // Any other menu item, such as home, behaves like Back.
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Android runs onStart before onResume, so context is already this instance when the
        // preferences are built.
        if (lynxPreferences == null) {
            lynxPreferences = new Preferences(context);
        }

        // isSyncing is kept across onStop, so after the activity is reopened the busy state is
        // shown while a sync still runs.
        if (isSyncing) {
            // ENDLESS mode with progress 1 shows the running state again, which matches what
            // syncNow sets.
            buttonSync.setEnabled(false);
            buttonSync.setMode(ActionProcessButton.Mode.ENDLESS);
            buttonSync.setProgress(1);
        } else if (lynxPreferences.isSyncWithError()) {
            buttonSync.setEnabled(true);
            buttonSync.setProgress(-1);
        } else {
            buttonSync.setEnabled(true);
        }

        // The log box is cleared and then refilled from saved logs, so no line is shown twice
        // after resume.
        syncTextBox.setText("");
        refreshLastLog();
        checkClosedJobs();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting context here lets the static methods reach this instance from the time it
        // becomes visible.
        context = this;

        syncTextBox = (TextView) findViewById(R.id.syncTextBox);
        scroller = (ScrollView) findViewById(R.id.scroller);

        // Registered on every start, after context and the log views are set.
        SubscribedEvents.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A sync still running keeps posting messages; its busy state is kept.
    }

    //endregion

    //region CLICK LISTENERS

    /**
     * Click listener for 'buttonSync'. Prepares the environment to start/restart sync.
     *
     * @param view the clicked view.
     */
    public void syncNow(View view) {

        // Nothing is reset unless a network is available; otherwise only a warning is shown.
        if (Utils.isInternetAvailable(this)) {
            buttonSync.setEnabled(false);
            buttonSync.setMode(ActionProcessButton.Mode.ENDLESS);
            buttonSync.setProgress(1);
            syncTextBox.setText("");
            isSyncing = true;
            // Clearing the error flag lets finishSync judge this run alone.
            lynxPreferences.setSyncWithError(false);

            // Already synced operations are cleared before Sync.start is called.
            checkSyncedJobs();
            Sync.start();
        } else {
            showPopupWarningMessage(this, getString(R.string.warning_title), getResources().getString(R.string.error_no_connectivity));
        }
    }

    //endregion

    //region TASKS

    /**
     * Used when app return to the foreground to show the last sync log
     */
    public void refreshLastLog() {
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER != null && syncTextBox != null && scroller != null) {
            // Saved logs for the logged-in user are appended with the same line format that
            // addSyncMsg uses.
            List<SyncLog> logs = SyncLog.getLastLogs(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getId());
            if (logs != null) {
                for (SyncLog syncLog : logs) {
                    syncTextBox.append(context.getString(R.string.sync_message_base, Utils.parseTimestampToStringHour(syncLog.getTime(), DateFormat.SHORT), syncLog.getMessage()));
                }
            }

            // Scrolls to the end of the text even when no logs were returned.
            scroller.smoothScrollTo(0, syncTextBox.getBottom());
        }
    }

    //endregion
}
