/*
 * Shows a go/no-go confirmation screen for the job held by the host JobsActivity: a job-type icon,
 * the site name and a message that a customer disclaimer setting can extend or replace.
 * onCreateView takes the job and the footer buttons from the activity. onResume wires the buttons
 * and fills the views each time the screen returns, and setTextMessage builds the message. Proceed
 * marks the job started, reopens it if canceled, saves it, and moves to the next step screen.
 * Cancel moves to the cancel screen. The host must be a JobsActivity, a BaseActivity and an
 * OnFragmentInteractionListener.
 */
package pt.isa.lynx.fragments.job;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.common.CustomerUtils;
import pt.isa.lynx.fragments.job.step1.MeasurementPointsListFragment;
import pt.isa.lynx.fragments.job.step4.SetupUnitsListFragment;
import pt.isa.lynx.localstorage.enums.DisclaimerTextPosition;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.Settings;
import pt.isa.lynx.localstorage.models.CustomerSetting;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.utils.Utils;

public class GoOrNoGoFragment extends BaseJobFragment {

    public static final String TAG = "GoOrNoGo";

    private FieldOperation mJob;
    /**
     * Stays "--" when there is no job or the job has no site; once set from a site it is kept
     * across later resumes.
     */
    private String jobName = "--";

    private TextView mMessage;
    private TextView mJobName;
    private BootstrapButton buttonCancel;
    private BootstrapButton buttonProcced;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.go_no_go_title));
        // The footer is loaded into the activity, so its Cancel and Proceed buttons are looked up
        // through getActivity() rather than rootView.
        loadFooterFragment(R.layout.footer_go_or_no_go);

        // May be null; onResume and the Proceed handler check for that before using it.
        mJob = ((JobsActivity) getActivity()).getJob();

        buttonCancel = getActivity().findViewById(R.id.buttonCancelGoOrNoGo);
        buttonProcced = getActivity().findViewById(R.id.buttonProceed);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_go_or_no_go, container, false);

        mJobName = rootView.findViewById(R.id.jobNameGnG);
        mMessage = rootView.findViewById(R.id.messageGnG);

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_job_phone, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Returns true for every item, including those passed to super, so each selection is
        // reported as handled.
        if (id == R.id.action_phone) {
            Utils.showPopupToCallSupport(getActivity());
        } else {
            super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        // fadeIn is the animation inherited from BaseJobFragment, set again on each resume.
        buttonCancel.setAnimation(fadeIn);
        buttonProcced.setAnimation(fadeIn);


        // Listeners are set on every resume; each call replaces the previous listener, so clicks
        // never run twice.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobsActivity) getActivity()).switchFragment(new CancelJobFragment());
            }
        });

        buttonProcced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no job, Proceed does nothing and the screen stays put.
                if (mJob != null) {
                    mJob.setStarted(true);
                    // States are compared by their string forms; a canceled job is set back to
                    // OPEN so that proceeding resumes it.
                    if (mJob.getState().toString().equals(JobState.CANCELED.toString()))
                        mJob.setState(JobState.OPEN);
                    // The started flag and any reopened state are saved before navigation leaves
                    // this screen.
                    mJob.save();
                    // Null checks on the type and its code send a job with no type or code to the
                    // measurement-points list, as with any type other than telemetry removal.
                    if (mJob.getFieldOperationType() != null && mJob.getFieldOperationType().getCode() != null
                            && mJob.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString())) {
                        ((JobsActivity) getActivity()).switchFragment(new SetupUnitsListFragment());
                    } else {
                        ((JobsActivity) getActivity()).switchFragment(new MeasurementPointsListFragment());
                    }
                }
            }
        });

        if (mJob != null) {
            if (mJob.getSite() != null)
                jobName = mJob.getSite().getName();

            // A null code makes each constant's equals call below return false, so a job without a
            // type gets the setup icon.
            String typeCode = this.mJob.getFieldOperationType() != null ? this.mJob.getFieldOperationType().getCode() : null;
            // Picks remove-telemetry, maintenance or setup by code, in a black variant under the
            // Lynx light theme and a white one otherwise; for example, code MAINTENANCE under
            // another theme gives ic_job_maintenance_white.
            Drawable icon = FieldOperationType.REMOVE_TELEMETRY.toString()
                    .equals(typeCode) ? (((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ?
                    getResources().getDrawable(R.drawable.ic_job_remove_telemetry_black) : getResources().getDrawable(R.drawable.ic_job_remove_telemetry_white))
                    : ((FieldOperationType.MAINTENANCE.toString().equals(typeCode)) ? (((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ?
                    getResources().getDrawable(R.drawable.ic_job_maintenance_black) : getResources().getDrawable(R.drawable.ic_job_maintenance_white)) :
                    (((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ?
                            getResources().getDrawable(R.drawable.ic_job_setup_black) : getResources().getDrawable(R.drawable.ic_job_setup_white)));
            ((ImageView) getActivity().findViewById(R.id.jobTypeGnGImage)).setImageDrawable(icon);
        }

        // Set on every resume, from the site name or the "--" default.
        mJobName.setText(jobName);
        setTextMessage();
    }

    public void setTextMessage() {
        // The disclaimer text and its position setting must both be non-empty; otherwise the
        // default go/no-go text is shown. For example, INSERT_BELOW with the text "Wear gloves"
        // gives the default text, a newline, then "Wear gloves". A position value that matches
        // none of the three options leaves the default text from the line below.
        CustomerSetting customerSetting = CustomerUtils.getCustomerSettingFromFieldOperation(mJob, Settings.LYNX_DISCLAIMER_TEXT.toString());
        if (customerSetting != null && customerSetting.getValue() != null && !customerSetting.getValue().isEmpty()) {

            CustomerSetting positionSettings = CustomerUtils.getCustomerSettingFromFieldOperation(mJob, Settings.LYNX_DISCLAIMER_TEXT_POSITION.toString());
            if (positionSettings != null && positionSettings.getValue() != null && !positionSettings.getValue().isEmpty()) {

                String text = getString(R.string.go_no_go_text);

                if (positionSettings.getValue().equals(DisclaimerTextPosition.INSERT_ABOVE.toString()))
                    text = customerSetting.getValue() + "\n" + getString(R.string.go_no_go_text);
                else if (positionSettings.getValue().equals(DisclaimerTextPosition.INSERT_BELOW.toString()))
                    text = getString(R.string.go_no_go_text) + "\n" + customerSetting.getValue();
                else if (positionSettings.getValue().equals(DisclaimerTextPosition.REPLACE_EXISTING_TEXT.toString()))
                    text = customerSetting.getValue();

                mMessage.setText(text);
            } else
                mMessage.setText(getString(R.string.go_no_go_text));
        } else
            mMessage.setText(getString(R.string.go_no_go_text));
    }

    /**
     * Passes the URI to the host activity only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time, with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed sends nothing to an activity the fragment has left.
        mListener = null;
    }

}
