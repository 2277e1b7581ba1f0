/*
 * Runs the screen for cancelling the current job. The job comes from JobsActivity, and the screen
 * shows whether at least one photo exists, lists the cancel reasons already attached to the job,
 * and keeps an observations box. The cancel button checks three things before it asks for
 * confirmation: a photo exists, at least one cancel reason is set, and observations are filled in
 * when an OTHERS reason is chosen. Confirming marks the job canceled and not synced, stamps a UTC
 * execution date, appends the app version to the observations, saves the job and restarts the home
 * page. Typed observations are saved to the job before it leaves for reason selection, photos, a
 * menu action or back. onResume fills in the views and state, so onCreateView must bind them
 * first.
 */
package pt.isa.lynx.fragments.job;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.photosManager.PhotosActivity;
import pt.isa.lynx.fragments.job.common.FieldOperationIdentifiedReasonsSelection;
import pt.isa.lynx.fragments.job.common.IdentifiedReasonsAdapter;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.FieldOperationReasonsEnum;
import pt.isa.lynx.localstorage.enums.FieldOperationStatusEnum;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationsIdentifiedReasons;
import pt.isa.lynx.localstorage.models.ObservationTemplate;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.BuildConfig;

/**
 * Fragment that manages the cancellation of a job.
 */
public class CancelJobFragment extends BaseJobFragment {
    /** Class tag. */
    private static final String TAG = "CancelJob";

    /** Object that represents a Job. */
    private FieldOperation mJob;

    /** Whether the minimum number of photos has been taken. */
    private boolean minPhotos = false;

    /** Listener implemented by the host activity. */
    private OnFragmentInteractionListener mListener;

    /** Button to confirm the cancellation job and exit the fragment view. */
    private BootstrapButton buttonCancel;
    /**
     * Opens the cancel reason selection screen.
     */
    private BootstrapButton buttonReason;

    /** Text of photos missing. */
    private TextView textMissingPhotos;

    /** Image icon of photos missing. */
    private ImageView imgMissingPhotos;

    /** Observations text box. **/
    private EditText textBoxObs;

    /** Adapter cancellation reason.*/
    private IdentifiedReasonsAdapter mAdapter;

    /**
     * Passed to each new adapter. Tapping a listed reason asks whether to delete it.
     */
    private IdentifiedReasonsAdapter.IdentifiedReasonClickListener reasonClickListener;

    private ListView reasonsListView;

    /**
     * Cancel reasons of the job, sorted by display name. Rebuilt by each updateReasonsView call.
     */
    private List<FieldOperationsIdentifiedReasons> reasons;

    /**
     * Texts of the user's observation templates, rebuilt on every onResume. addObservations reads
     * it, so onResume must have run before the menu action is used.
     */
    private String[] observationTemplates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.cancel_job_title));
        }

        loadFooterFragment(R.layout.footer_cancel_job);

        /* get parameter of the job of activity */
        JobsActivity activity = (JobsActivity) getActivity();
        // The job is read from JobsActivity's static accessor, not from arguments of this
        // fragment.
        mJob = JobsActivity.getJob();

        /* find the button and apply effect */
        buttonCancel = (BootstrapButton) getActivity().findViewById(R.id.buttonCancel);
        buttonCancel.startAnimation(fadeIn);


        // Inflate the layout for this fragment
        View mRootView = inflater.inflate(R.layout.fragment_cancel_job, container, false);

        buttonReason = (BootstrapButton) mRootView.findViewById(R.id.buttonReason);
        /* Find the text that informs that the minimum number of photos has not been taken and also the image */
        textMissingPhotos = (TextView) mRootView.findViewById(R.id.textMissingPhotos);
        imgMissingPhotos = (ImageView) mRootView.findViewById(R.id.imageMissingPhotos);
        reasonsListView = (ListView) mRootView.findViewById(R.id.reasonsList);

        // Needs buttonCancel and buttonReason already found, because it sets their click
        // listeners.
        registerListeners();

        return mRootView;
    }

    /**
     * Defines the listeners of the views.
     */
    private void registerListeners() {
        reasonClickListener = new IdentifiedReasonsAdapter.IdentifiedReasonClickListener() {
            @Override
            public void onItemClick(final FieldOperationsIdentifiedReasons identifiedReason, final int position) {
                if (identifiedReason == null) {
                    return;
                }

                MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity());
                mBuilder.title(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_title));
                mBuilder.content(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_message));
                mBuilder.positiveText(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_yes));
                mBuilder.negativeText(getResources().getString(R.string.identified_reason_alert_dialog_remove_reason_no));

                mBuilder.callback(new MaterialDialog.ButtonCallback() {
                                      @Override
                                      public void onPositive(MaterialDialog materialDialog) {
                                          // Deletes the stored record, then reloads the list from
                                          // the job so the removed row disappears. Removing the
                                          // last reason hides the list.
                                          identifiedReason.delete();
                                          updateReasonsView();
                                      }

                                      @Override
                                      public void onNegative(MaterialDialog materialDialog) {
                                          super.onNegative(materialDialog);
                                      }
                                  }
                );

                // Matches the dialog theme to the activity's light or dark theme.
                mBuilder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                mBuilder.show();
            }
        };

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // minPhotos is set in onResume. This check runs first, so with no photo the reason
                // and observation errors are not shown.
                if (!minPhotos) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.error_title),
                            getResources().getQuantityString(R.plurals.cancel_job_error_min_photos, 1, 1));
                    return;
                }

                // Reasons are read fresh from the job here, not from the cached reasons field.
                List<FieldOperationsIdentifiedReasons> cancelReasons = mJob.getFieldOperationsIdentifiedReasonsForStatus(FieldOperationStatusEnum.CANCEL);
                if (cancelReasons == null || cancelReasons.isEmpty()) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.error_title),
                            getString(R.string.cancel_job_error_missing_malfunction));
                    return;
                }

                //Observations are required when an OTHERS reason is selected.
                if (!VerifyIfObservationsAreValid(cancelReasons)) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.error_title),
                            getString(R.string.cancel_job_error_missing_observations));
                    return;
                }

                //Create alert dialog to confirm the action
                MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity());
                mBuilder.title(getResources().getString(R.string.cancel_job_alert_dialog_title));
                mBuilder.content(getResources().getString(R.string.cancel_job_alert_dialog_message));
                mBuilder.positiveText(getResources().getString(R.string.cancel_job_confirmation_dialog_positive));
                mBuilder.negativeText(getResources().getString(R.string.cancel_job_confirmation_dialog_negative));

                mBuilder.callback(new MaterialDialog.ButtonCallback() {
                                      @Override
                                      public void onPositive(MaterialDialog mMaterialDialog) {
                                          /* set the execution date to now (UTC) */
                                          Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                          // The execution date is stored as an ISO string built
                                          // from a UTC calendar, so it does not depend on the
                                          // device time zone.
                                          mJob.setExecutedDate(Utils.convertToISOStringFromCalendar(today));

                                          /* define the end of the job as canceled */
                                          mJob.setState(JobState.CANCELED);
                                          // Marks the canceled job as not synced yet.
                                          mJob.setSyncState(SyncState.NOT_SYNCED);

                                          String vFaultyNumbers = handleFaultyEquipment(mJob);

                                          // Uses CancelJobFragment.this because the local variable
                                          // shadows the field. Example: box "Gate broken" plus an
                                          // empty faulty string, with version label V, gives "Gate
                                          // broken\n\nV". An empty box and empty faulty string
                                          // give just V.
                                          final String textBoxObs = CancelJobFragment.this.textBoxObs.getText().toString() + vFaultyNumbers;
                                          // The label shows the build's version name.
                                          final String appVersion = getResources()
                                                  .getString(R.string.common_app_version_label, BuildConfig.VERSION_NAME);
                                          final String observations = textBoxObs.isEmpty() ? appVersion : textBoxObs + "\n\n" + appVersion;

                                          mJob.setObservations(observations);
                                          mJob.save();

                                          /* and redirect to the home page */
                                          Intent intent = new Intent(getActivity(), HomepageActivity.class);
                                          // Clearing the task means back cannot return to the
                                          // canceled job's screens.
                                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                          getActivity().startActivity(intent);
                                      }

                                      @Override
                                      public void onNegative(MaterialDialog mMaterialDialog) {
                                          super.onNegative(mMaterialDialog);
                                      }
                                  }
                );

                mBuilder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                mBuilder.show();
            }
        });

        buttonReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves before switching, so text typed in the box is not lost when this fragment
                // is replaced.
                saveObservations();

                ((JobsActivity) getActivity()).switchFragment(FieldOperationIdentifiedReasonsSelection.newInstance(FieldOperationStatusEnum.CANCEL));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_finish_job, menu);

        List<ObservationTemplate> userObservations = ObservationTemplate.getUserObservationsSorted();

        // Hides the add observation action when the user has no templates.
        if (userObservations == null || userObservations.size() <= 0) {
            MenuItem item = menu.findItem(R.id.action_add_observation);
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every item, including those passed to the superclass.
        saveObservations();

        int id = item.getItemId();
        switch (id) {
            case R.id.action_camera:
                // Intent call to photos activity
                Intent in = new Intent(getActivity(), PhotosActivity.class);

                // Bundle object to store the fieldoperation and manage the photo
                Bundle extras = new Bundle();

                String jobIdKey = BundleKey.JOBID.toString();
                JobsActivity activity = (JobsActivity) getActivity();
                long jobId = JobsActivity.getJob().getId();

                //Call the bundle key(ID) of the fieldoperation
                extras.putLong(jobIdKey, jobId);
                // A minimum of 1 matches the threshold onResume uses and the one in the cancel
                // error message.
                extras.putInt(BundleKey.MIN_PHOTOS.toString(), 1);
                extras.putBoolean(BundleKey.IS_CLOSE.toString(), false);
                extras.putBoolean(BundleKey.THEME_LIGHT.toString(), ((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight());
                extras.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
                in.putExtras(extras);

                // Start the photos activity
                getActivity().startActivity(in);

                break;
            case R.id.action_add_observation:
                addObservations();
                break;
            default:
                // Unhandled items go to the superclass, and its result is returned.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Manage the physical button back
     */
    @Override
    public void onBackPressed() {
        saveObservations();

        // eventually the heading will manage the back button clicked
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        /* Functionality: Warns if the minimum number of photos has not been taken */
        int differ = 1;

        List<Photo> photos = mJob.getAllPhotos();
        if (photos != null) {
            differ -= photos.size();
        }

        /* Display if missing photos */
        if (differ > 0) {
            textMissingPhotos.setText(getResources().getQuantityString(R.plurals.message_missing_photos_cancel, 1, 1));
            textMissingPhotos.setVisibility(View.VISIBLE);
            imgMissingPhotos.setVisibility(View.VISIBLE);
            minPhotos = false;
        } else {
            textMissingPhotos.setVisibility(View.GONE);
            imgMissingPhotos.setVisibility(View.GONE);
            minPhotos = true;
        }

        /* Loads the text from the TextView observations, case had already observations previously completed and there was a return to this view */
        textBoxObs = (EditText) getActivity().findViewById(R.id.textBoxObs);
        if (mJob.getObservations() != null) {
            textBoxObs.setText(mJob.getObservations());
        }

        List<ObservationTemplate> templates = ObservationTemplate.getUserObservationsSorted();
        List<String> templateTexts = new ArrayList<String>();
        if (templates != null) {
            for (ObservationTemplate ot : templates) {
                templateTexts.add(ot.getText());
            }
        }

        // The dialog takes an array. An empty template list gives a zero length array, which
        // addObservations treats as nothing to offer.
        observationTemplates = templateTexts.toArray(new String[templateTexts.size()]);

        updateReasonsView();
    }

    private void updateReasonsView() {
        // The field is replaced on each call. A null or empty result hides the list and skips the
        // adapter.
        reasons = mJob.getFieldOperationsIdentifiedReasonsForStatus(FieldOperationStatusEnum.CANCEL);

        if (reasons == null || reasons.isEmpty()) {
            reasonsListView.setVisibility(View.GONE);
            return;
        }

        // Sorts by localized reason name. Entries with no reason object compare as an empty
        // string, so they come first.
        Collections.sort(reasons, new Comparator<FieldOperationsIdentifiedReasons>() {
            @Override
            public int compare(FieldOperationsIdentifiedReasons reason1, FieldOperationsIdentifiedReasons reason2) {
                String o1Name = reason1.getFieldOperationReason() != null ? Utils.getStringResourceByObject(getActivity(), reason1.getFieldOperationReason()) : "";
                String o2Name = reason2.getFieldOperationReason() != null ? Utils.getStringResourceByObject(getActivity(), reason2.getFieldOperationReason()) : "";

                return o1Name.compareTo(o2Name);
            }
        });

        reasonsListView.setVisibility(View.VISIBLE);
        // A new adapter is built on every refresh instead of updating the old one.
        mAdapter = new IdentifiedReasonsAdapter(getActivity(), reasons, reasonClickListener);
        reasonsListView.setAdapter(mAdapter);
        // Sets the list height from its rows, so it must run after setAdapter.
        Utils.setListViewHeightBasedOnChildren(reasonsListView);
    }

    public void saveObservations() {
        // The guards let this run before onResume has bound textBoxObs, for example from a menu
        // action or the back button, without failing.
        if (mJob != null && textBoxObs != null && textBoxObs.getText() != null) {
            mJob.setObservations(textBoxObs.getText().toString());
            mJob.save();
        }
    }

    public void addObservations() {
        // Does nothing when there are no templates.
        if (observationTemplates.length > 0) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.observations_add_dialog_title))
                    .items(observationTemplates)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            if (text != null) {
                                // Adds a newline only when the box already has text. "A" plus
                                // template "B" gives "A\nB", and an empty box plus "B" gives "B".
                                if(textBoxObs.getText().toString().length() > 0) {
                                    textBoxObs.append("\n");
                                }

                                textBoxObs.append(text.toString());
                                // Each pick is saved to the job at once, not only when leaving the
                                // screen.
                                mJob.setObservations(textBoxObs.getText().toString());
                                mJob.save();
                            }

                            // Returning true accepts the single-choice selection.
                            return true;
                        }
                    })
                    .negativeText(getString(R.string.observations_add_dialog_negative))
                    .theme((((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight()) ? Theme.LIGHT : Theme.DARK)
                    .show();
        }
    }

    /**
     * Forwards an interaction to the host activity's listener.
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
            // The host activity must implement the listener. Otherwise attaching fails with a
            // ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * Any non-empty box text passes, even whitespace. With an empty box, the check fails as soon
     * as a reason's code equals the OTHERS name. Example: reasons with codes X and OTHERS and an
     * empty box return false. Only the box text is checked, not the faulty-equipment text added
     * later.
     */
    private boolean VerifyIfObservationsAreValid(List<FieldOperationsIdentifiedReasons> reasons) {
        //check if Observations are not empty
        if (!textBoxObs.getText().toString().isEmpty()) {
            return true;
        } else {
            //without observations, no selected reason may be OTHERS
            for (int i = 0; i < reasons.size(); i++) {
                if (reasons.get(i).getFieldOperationReason() != null
                        && reasons.get(i).getFieldOperationReason().getCode().equals(FieldOperationReasonsEnum.OTHERS.toString())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getFragmentName() {
        // The fragment name reported to the base class is the class tag.
        return TAG;
    }
}
