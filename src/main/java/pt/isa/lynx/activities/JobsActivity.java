/*
 * Hosts the job screens for one JobHomepage type, starting with ListJobFragment in
 * R.id.mainFragment and swapping fragments through methods that also update currentFragment, which
 * receives back presses. The selected job and the current instance live in static fields so
 * fragments and the static event callback can reach them; onDestroy clears them only if this
 * instance is still the current one. The activity registers on the session's event bus in onCreate
 * and unregisters in onDestroy; a failed manual reading send appends a UTC-stamped note to the
 * job's observations and saves it. On state restore it clears the back stack and relaunches itself
 * with the saved type.
 */
package pt.isa.lynx.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.TimeZone;

import pt.isa.lynx.R;
import pt.isa.lynx.fragments.BaseFragment;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.ListJobFragment;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.JobHomepage;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.SendManualReadingEvent;
import pt.isa.lynx.network.models.ManualReading;
import pt.isa.lynx.utils.Utils;

public class JobsActivity extends BaseActivity implements BaseJobFragment.OnFragmentInteractionListener {

    public BaseFragment currentFragment;

    public static boolean isActive;
    private static JobsActivity sCurrentInstance;
    /**
     * Static so the event callback and fragments can reach the job; setJob also copies its API id
     * into jobId for state saving.
     */
    private static FieldOperation mJob;
    private static Bus mEventBus;
    public static FieldOperation getJob() {
        return mJob;
    }
    public void setJob(FieldOperation job) {
        JobsActivity.mJob = job;
        jobId = job.getApiId();
    }
    private JobHomepage mJobType;
    public JobHomepage getJobType() {
        return mJobType;
    }
    public void setJobType(JobHomepage type) { mJobType = type;}
    private int jobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_main);
        sCurrentInstance = this;
        checkUserLogged();

        // PENDING is the default; when extras exist but lack the key, getInt returns 0 and the
        // first enum constant is used, and an out-of-range ordinal throws.
        mJobType = JobHomepage.PENDING;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mJobType =  JobHomepage.values()[extras.getInt(BundleKey.JOBTYPE.toString())];
        }

        loadFirstFragment(new ListJobFragment());
        mEventBus = SessionsManager.getInstance().getEventBus();
        mEventBus.register(this);
    }

    @Subscribe
    public static void SendManualReadingEventCallback(SendManualReadingEvent event) {
        // Only failed sends are handled; a successful send returns at once.
        if(event.isSuccess())
            return;

        FieldOperation job = (FieldOperation) event.getExtraParameter();
        if(job == null)
            return;

        ManualReading reading = event.getResult();

        String msg = "Cannot send the manual reading to the server (" + Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")))
                + "). Channel: " + reading.getChannel() + " Manual Reading: " + reading.getValue() + " Received Timestamp Server: " + reading.getTimestamp();

        String previousObservations = job.getObservations();
        // Empty or null observations are replaced; otherwise the note follows a blank line, so "A"
        // becomes "A", a blank line, then the note.
        if(previousObservations == null || previousObservations.isEmpty()){
            job.setObservations(msg);
        }else{
            job.setObservations(previousObservations + "\n\n" + msg);
        }
        job.save();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BundleKey.JOBTYPE.toString(), mJobType);
        // jobId is stored as an int and on restore mJob is reloaded by it through findByApiId.
        outState.putInt(BundleKey.JOBID.toString(), jobId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKey.JOBTYPE.toString())) {
                mJobType = (JobHomepage) savedInstanceState.getSerializable(BundleKey.JOBTYPE.toString());
            }
            if (savedInstanceState.containsKey(BundleKey.JOBID.toString())) {
                jobId =  savedInstanceState.getInt(BundleKey.JOBID.toString());
                mJob = FieldOperation.findByApiId(jobId);
            }

            FragmentManager fm = getSupportFragmentManager();
            // popBackStack is queued rather than run at once, so the entry count stays fixed and
            // the loop queues one pop per entry.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }

            // Restart the activity with the restored job type
            Intent intent = new Intent(this, JobsActivity.class);
            // The relaunch rebuilds from ListJobFragment with the restored type; if the old
            // instance is destroyed after the new one's onCreate, the sCurrentInstance check in
            // onDestroy keeps the static mJob.
            intent.putExtra(BundleKey.JOBTYPE.toString(), mJobType.ordinal());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment decides what back does; it can fall back to onBackPressedDefault
        // for the standard behaviour.
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        } else {
            onBackPressedDefault();
        }
    }

    public void onBackPressedDefault() {
        super.onBackPressed();
    }

    /**
     * Load the given fragment and add the previous to the backStack
     *
     * @param fragment
     */
    public void loadNextFragment(BaseFragment fragment) {
        // The replaced fragment goes on the back stack under no name.
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit)
                .replace(R.id.mainFragment, currentFragment, currentFragment.getFragmentName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
    }

    /**
     * Return to the last fragment.
     *
     * @param fragment
     */
    public void loadPreviousFragment(BaseFragment fragment) {
        currentFragment = fragment;
        // Also pushes a back stack entry, but uses popexit for all four animation slots and a
        // close transition.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.popexit, R.anim.popexit, R.anim.popexit, R.anim.popexit)
                .replace(R.id.mainFragment, currentFragment, currentFragment.getFragmentName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).addToBackStack(null).commit();
    }

    public void loadFirstFragment(BaseFragment fragment) {
        currentFragment = fragment;
        // Nothing is added to the back stack, so back from this fragment leaves the activity
        // unless the fragment handles it.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit)
                .replace(R.id.mainFragment, currentFragment, currentFragment.getFragmentName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public void switchFragment(BaseFragment fragment) {
        currentFragment = fragment;
        // The entry is named after the fragment so it can later be popped by that name.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit)
                .replace(R.id.mainFragment, currentFragment, currentFragment.getFragmentName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(currentFragment.getFragmentName()).commit();
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sCurrentInstance == this) {
            sCurrentInstance = null;
            // isActive is set in onStart but cleared only here, and only by the instance that is
            // still current.
            isActive = false;

            mJob = null;
        }

        // Unregistration runs for every instance, even when a newer instance has replaced this one
        // as current.
        if(mEventBus != null)
            mEventBus.unregister(this);
    }
}
