/*
 * Shows the home screen: the logged-in user's name and email, the last sync time, and three
 * animated buttons that count pending, started and closed field operations, with an extra line for
 * jobs scheduled today on the first two. onResume publishes the instance through the static
 * context field so the static syncAnimation can switch the screen into its sync state, and onStop
 * clears it. syncAnimEnd restores the idle labels and, unless asked to stop, calls checkJobs,
 * which reads the session user and refreshes the counts only once a last sync exists. Button
 * clicks open JobsActivity with the chosen job type, and the menu opens the settings or sync
 * screens.
 */
package pt.isa.lynx.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.syncManager.SyncActivity;
import pt.isa.lynx.activities.syncManager.service.SyncBroadcastReceiver;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.JobHomepage;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Utils;

public class HomepageActivity extends BaseActivity {

    /**
     * Set in onResume only when null and cleared in onStop; the per-status counters call
     * getResources through it, so they depend on onResume setting it before checkJobs runs.
     */
    public static HomepageActivity context;
    /**
     * Holds the last focus value passed to onWindowFocusChanged by any instance; it is not read in
     * this file.
     */
    public static boolean hasFocus;

    private User user = null;

    private TextView mActiveUser;
    private TextView mLastSync;

    private Button pendingButton;
    private Button startedButton;
    private Button closedButton;

    private ImageView pendingImage;
    private ImageView startedImage;
    private ImageView closedImage;

    private Animation animZoom;
    private Animation animSync;

    private Animation enterRight;
    private Animation enterRightLong;
    private Animation enterRightxLong;

    private TextView labelPendingJobs;
    private TextView labelStartedJobs;
    private TextView labelClosedJobs;

    private Animation popEnter;
    private Animation popEnterLong;
    private Animation popEnterxLong;

    private ProgressBar syncAnimation;

    /**
     * Static entry point that posts syncAnimStart to the current instance's UI thread, so callers
     * on other threads can use it; it does nothing outside the onResume to onStop window.
     */
    public static void syncAnimation(){
        if(context != null){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because onStop may clear context between posting and running
                    // the Runnable.
                    if(context != null)
                        context.syncAnimStart();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        View mCustomView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_actionbar);
        mTitleTextView.setText(getString(R.string.homepage_title));
        mTitleTextView.setTypeface(null, Typeface.SANS_SERIF.getStyle());
        // After setCustomView the view's parent is the support Toolbar; its content insets are
        // zeroed so the custom title gets the full bar width.
        mActionBar.setCustomView(mCustomView);
        ((Toolbar) mCustomView.getParent()).setContentInsetsAbsolute(0, 0);

        // Animations
        animZoom = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animSync = AnimationUtils.loadAnimation(this, R.anim.zoom_in);

        // pop enter animations
        popEnter = AnimationUtils.loadAnimation(this, R.anim.popenter);
        popEnterLong = AnimationUtils.loadAnimation(this, R.anim.popenter_long);
        popEnterxLong = AnimationUtils.loadAnimation(this, R.anim.popenter_xlong);

        // enter from right animations
        enterRight = AnimationUtils.loadAnimation(this, R.anim.enter_right_to_left);
        enterRightLong = AnimationUtils.loadAnimation(this, R.anim.enter_right_to_left_long);
        enterRightxLong = AnimationUtils.loadAnimation(this, R.anim.enter_right_to_left_xlong);

        // Buttons labels and images
        labelClosedJobs = (TextView) findViewById(R.id.labelClosedJobs);
        labelStartedJobs = (TextView) findViewById(R.id.labelStartedJobs);
        labelPendingJobs = (TextView) findViewById(R.id.labelPendingJobs);

        pendingButton = (Button) findViewById(R.id.buttonPendingJobs);
        startedButton = (Button) findViewById(R.id.buttonStartedJobs);
        closedButton = (Button) findViewById(R.id.buttonClosedJobs);

        pendingImage = (ImageView) findViewById(R.id.imagePendingJobs);
        startedImage = (ImageView) findViewById(R.id.imageStartedJobs);
        closedImage = (ImageView) findViewById(R.id.imageClosedJobs);

        mActiveUser = (TextView) findViewById(R.id.userActive);
        mLastSync = (TextView) findViewById(R.id.lastSync);

        // progress bar
        syncAnimation = (ProgressBar) findViewById(R.id.syncAnimation);

        // Animations & settings
        pendingButton.setAnimation(enterRight);
        // Rows pair the plain, long and xlong variants in pending, started, closed order; a row's
        // image and label share one Animation instance.
        startedButton.setAnimation(enterRightLong);
        closedButton.setAnimation(enterRightxLong);

        pendingImage.setAnimation(popEnter);
        startedImage.setAnimation(popEnterLong);
        closedImage.setAnimation(popEnterxLong);

        labelPendingJobs.setAnimation(popEnter);
        labelStartedJobs.setAnimation(popEnterLong);
        labelClosedJobs.setAnimation(popEnterxLong);

        // Setup UI
        checkUserLogged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context == null) {
            context = this;
        }

        mActiveUser.setVisibility(View.VISIBLE);
        mLastSync.setVisibility(View.VISIBLE);
        // Resetting to the idle state already calls checkJobs through syncAnimEnd(false), and
        // checkJobs then runs again below.
        syncAnimEnd(false);

        checkJobs();
        checkService();
    }

    @Override
    public void onStop() {
        super.onStop();
        context = null;
    }

    /**
     * Acts only while the progress bar is GONE, so repeated calls during one sync do nothing; the
     * user and last-sync labels are hidden while the indeterminate bar shows.
     */
    public void syncAnimStart() {
        // UI animate sync icon
        if (syncAnimation.getVisibility() == View.GONE) {
            syncAnimation.setIndeterminate(true);
            syncAnimation.setVisibility(View.VISIBLE);
            mActiveUser.setVisibility(View.GONE);
            mLastSync.setVisibility(View.GONE);
        }
    }

    /**
     * With stop true only the idle layout comes back; with false the job counts are also re-read
     * through checkJobs.
     */
    public void syncAnimEnd(boolean stop) {
        // UI stop sync animation
        syncAnimation.setIndeterminate(false);
        syncAnimation.setVisibility(View.GONE);
        mActiveUser.setVisibility(View.VISIBLE);
        mLastSync.setVisibility(View.VISIBLE);
        if(!stop)
            checkJobs();
    }

    /**
     * Takes the user from SessionsManager's static field; with no user the labels are left as they
     * are, and without a last sync the buttons keep their previous text.
     */
    public void checkJobs() {
        this.user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user != null) {
            mActiveUser.setText(getString(R.string.common_active_user_label, user.getName(), user.getEmail()));
            if (user.getLastSync() != null) {
                mLastSync.setAnimation(null);
                // lastSync is a string parsed with Long.valueOf, so it must hold a numeric
                // timestamp or this throws NumberFormatException.
                mLastSync.setText(getString(R.string.homepage_title_last_sync, Utils.parseTimestampToStringDateTime(Long.valueOf(user.getLastSync()), DateFormat.MEDIUM, DateFormat.SHORT)));
                checkPendingJobs();
                checkStartedJobs();
                checkClosedJobs();
            } else {
                mLastSync.setText(getString(R.string.last_sync_never));
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        HomepageActivity.hasFocus = hasFocus;
    }

    /* number of jobs for today */
    private int todayJobs(List<FieldOperation> jobs) {
        // Today
        Date tdate = new Date();
        int nJobs = 0;

        for (FieldOperation job : jobs) {
            if (job.getDateSchedule() != null) {
                Date date = Utils.convertToDateFromISOString(job.getDateSchedule());

                // Compares day, month and year through Date's getters in the device time zone; a
                // schedule at 23:30 yesterday counts 0 and one at 00:10 today counts 1. Null or
                // unparseable schedules are skipped.
                if (date != null && date.getDate() == tdate.getDate() && date.getMonth() == tdate.getMonth() && date.getYear() == tdate.getYear()) {
                    nJobs++;
                }
            }
        }
        return nJobs;
    }

    /* Pending Jobs */
    public void checkPendingJobs() {
        // The size is passed twice: once to pick the plural form, once as the format argument, so
        // 1 selects the singular text and 3 the plural.
        List<FieldOperation> pendingJobs = user.getFieldOperations(JobHomepage.PENDING);
        pendingButton.setText(context.getResources().getQuantityString(R.plurals.jobs_schedule, pendingJobs.size(), pendingJobs.size()));

        int todayJobs = todayJobs(pendingJobs);

        if (todayJobs > 0) {
            // The today line is appended on a new line only when at least one job falls on today's
            // date.
            pendingButton.append("\n" + context.getResources().getQuantityString(R.plurals.today_jobs, todayJobs, todayJobs));
        }
    }

    /* Started Jobs */
    public void checkStartedJobs() {
        List<FieldOperation> startedJobs = user.getFieldOperations(JobHomepage.STARTED);
        startedButton.setText(context.getResources().getQuantityString(R.plurals.started_jobs, startedJobs.size(), startedJobs.size()));
        int todayJobs = todayJobs(startedJobs);
        if (todayJobs > 0) {
            startedButton.append("\n" + context.getResources().getQuantityString(R.plurals.today_jobs, todayJobs, todayJobs));
        }
    }

    /* Closed Jobs */
    public void checkClosedJobs() {
        // Closed jobs show only the total, with no today line.
        List<FieldOperation> closedJobs = user.getFieldOperations(JobHomepage.CLOSED);
        closedButton.setText(context.getResources().getQuantityString(R.plurals.closed_jobs, closedJobs.size(), closedJobs.size()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_sync:
                startActivity(new Intent(this, SyncActivity.class));
                break;
        }

        // Both handled items still fall through to the superclass, whose result is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }

    public void listJobs(JobHomepage type) {
        Intent intent = new Intent(this, JobsActivity.class);
        // The type travels as its ordinal and JobsActivity indexes JobHomepage.values() with it,
        // so the enum order is shared by both screens.
        intent.putExtra(BundleKey.JOBTYPE.toString(), type.ordinal());
        startActivity(intent);
    }

    /**
     * These take a View to match the click-handler signature; each maps one button to one
     * JobHomepage value.
     */
    public void listStartedJobs(View view) {
        listJobs(JobHomepage.STARTED);
    }

    public void listClosedJobs(View view) {
        listJobs(JobHomepage.CLOSED);
    }

    public void listPendingJobs(View view) {
        listJobs(JobHomepage.PENDING);
    }

    private void checkService() {
        SyncBroadcastReceiver receiver = new SyncBroadcastReceiver();
        // Calls onReceive directly with this activity and a null Intent, running the receiver's
        // logic synchronously, so the receiver has to tolerate a null intent.
        receiver.onReceive(this, null);
    }
}
