/*
 * Shows the job that JobsActivity currently holds: site and optional customer name, address,
 * coordinates that open a map app, site contacts with a call prompt, the devices of the site's
 * units, the scheduled day with an overdue warning, and extra information assembled from the job's
 * possible reasons. onCreateView reads the job and binds the views, taking the start and reject
 * buttons from the footer loaded into the activity. onResume attaches the button handlers when a
 * job exists, then loadViewComponents fills the views; with no job it shows placeholders. Start
 * branches on a customer setting to a panoramic photo step or straight to GoOrNoGoFragment, and
 * reject stores the job as rejected before restarting at the homepage. Two inner adapters render
 * the device rows and the user rows.
 */
package pt.isa.lynx.fragments.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.common.ChangeGpsFragment;
import pt.isa.lynx.fragments.job.common.CustomerUtils;
import pt.isa.lynx.fragments.job.common.PhotosManagementFragment;
import pt.isa.lynx.fragments.job.common.loader.PhotoStep;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.Settings;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.CustomerSetting;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationsPossibleReasons;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.utils.Utils;
import java.text.DateFormat;

/**
 * Job details page
 */

public class JobDetailsFragment extends BaseJobFragment {

    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "InterventionDetails";
    /**
     * Set in onAttach and cleared in onDetach; within this class it is read only by
     * onButtonPressed.
     */
    private BaseJobFragment.OnFragmentInteractionListener mListener;
    /**
     * Read from JobsActivity.getJob() in onCreateView and may be null. onResume and
     * loadViewComponents both branch on null, and the click handlers read it when they fire, not
     * when they are attached.
     */
    private FieldOperation mJob;
    /**
     * These views are bound in onCreateView and filled on each resume by loadViewComponents, so
     * they must be bound before onResume runs.
     */
    private ImageView imageJobAddress, imageJobDueDate, imageJobDueDateWarning, imageJobType, imageJobCoord, imageOtherDevices,
            imageCustomerReference;
    private TextView textJobName, textJobAddress, textWithoutCoordinates, textJobLatitude, textJobLongitude, textJobDueDate,
            textJobOtherDevicesNumber, textCustomerReference;
    private LinearLayout layoutCoordinates, layoutNumOtherDevices, layoutCustomerReference, layoutDevicesDetails;
    /**
     * buttonStart and buttonReject live in the footer loaded into the activity, while
     * coordinatesButton comes from this fragment's own layout.
     */
    private BootstrapButton buttonStart, buttonReject, coordinatesButton;
    private ListView mListUsers, mListDevicesDetails;

    /**
     * Turning the options menu on is what makes onCreateOptionsMenu run and add the support phone
     * action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // get the selected job
        JobsActivity activity = (JobsActivity) getActivity();
        // getJob is a static accessor on JobsActivity, so the job is shared through the activity
        // class rather than passed in as a fragment argument.
        mJob = JobsActivity.getJob();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_job_details));

        // inflate footer
        loadFooterFragment(R.layout.footer_job_start);

        // initialize footers components
        buttonStart = (BootstrapButton) getActivity().findViewById(R.id.buttonStart);
        // Both footer buttons are found through the activity rather than rootView, after
        // loadFooterFragment has loaded the footer layout, because they are not part of
        // fragment_job_details.
        buttonReject = (BootstrapButton) getActivity().findViewById(R.id.buttonReject);

        // handle the view and the components
        View rootView = inflater.inflate(R.layout.fragment_job_details, container, false);

        // From here on, views are looked up in the freshly inflated rootView, which is not
        // attached yet (attachToRoot is false) and is returned for the framework to attach.
        coordinatesButton = (BootstrapButton) rootView.findViewById(R.id.coordinatesButton);

        imageJobType = (ImageView) rootView.findViewById(R.id.jobTypeImage);
        imageJobAddress = (ImageView) rootView.findViewById(R.id.imageAddress);
        imageJobCoord = (ImageView) rootView.findViewById(R.id.imageNavigation);

        imageJobDueDate = (ImageView) rootView.findViewById(R.id.imageDate);
        imageOtherDevices = (ImageView) rootView.findViewById(R.id.imageOtherDevices);
        imageJobDueDateWarning = (ImageView) rootView.findViewById(R.id.imageWarning);
        imageCustomerReference = (ImageView) rootView.findViewById(R.id.imageCustomerReference);
        textJobName = (TextView) rootView.findViewById(R.id.jobName);
        textJobAddress = (TextView) rootView.findViewById(R.id.textAddress);
        textWithoutCoordinates = (TextView) rootView.findViewById(R.id.textWithoutNavigation);

        textJobLatitude = (TextView) rootView.findViewById(R.id.textLatitude);
        textJobLongitude = (TextView) rootView.findViewById(R.id.textLongitude);
        layoutCoordinates = (LinearLayout) rootView.findViewById(R.id.layoutLocalCoordinates);

        textJobOtherDevicesNumber = (TextView) rootView.findViewById(R.id.textOtherDevices);
        textJobDueDate = (TextView) rootView.findViewById(R.id.textDate);
        textCustomerReference = (TextView) rootView.findViewById(R.id.textCustomerReference);
        layoutNumOtherDevices = (LinearLayout) rootView.findViewById(R.id.linearNumOtherDevices);
        layoutCustomerReference = (LinearLayout) rootView.findViewById(R.id.linearCustomerReference);
        layoutDevicesDetails = (LinearLayout) rootView.findViewById(R.id.linearDevicesDetails);
        // Both lists have their heights set from their rows by
        // Utils.setListViewHeightBasedOnChildren once their adapters are assigned in
        // loadViewComponents.
        mListDevicesDetails = (ListView) rootView.findViewById(R.id.listDevicesDetails);
        mListUsers = (ListView) rootView.findViewById(R.id.listUsers);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action_phone item from this menu is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_job_phone, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, so the result of the super call in the default
        // branch is not passed on.
        switch (item.getItemId()) {

            case R.id.action_phone:
                // open dialog to call the support team
                Utils.showPopupToCallSupport(getActivity());
                break;

            default:
                // Items other than the phone action go to the base class handling.
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no job, none of the three buttons gets a click handler here, but loadViewComponents
        // still runs below to show the placeholder state.
        if (mJob != null) {

            buttonStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The PHOTO_STARTING_FO customer setting for this job decides the first step.
                    // A value of exactly "1" opens PhotosManagementFragment at the PANORAMIC step
                    // with the "GoOrNoGo" argument. A missing setting or any other value, for
                    // example "0", goes straight to GoOrNoGoFragment.
                    CustomerSetting customerSetting = CustomerUtils.getCustomerSettingFromFieldOperation(mJob,
                            Settings.PHOTO_STARTING_FO.toString());
                    if (customerSetting != null && customerSetting.getValue().equals("1")) {
                        // Start the task with a panoramic photo
                        ((JobsActivity) getActivity()).switchFragment(PhotosManagementFragment.newInstance(PhotoStep.PANORAMIC,
                                "GoOrNoGo", null));
                    } else {
                        ((JobsActivity) getActivity()).switchFragment(new GoOrNoGoFragment());
                    }
                }
            });

            buttonReject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Rejecting needs confirmation: nothing changes on the job unless the positive
                    // button of this dialog is pressed.
                    MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity());

                    // build the alert dialog with the respective strings
                    mBuilder.title(getResources().getString(R.string.job_details_reject_job_alert_dialog_title));
                    mBuilder.content(getResources().getString(R.string.job_details_reject_job_alert_dialog_message));

                    // set positive button text
                    mBuilder.positiveText(getResources().getString(R.string.job_details_reject_job_alert_dialog_positive));
                    // set negative button text
                    mBuilder.negativeText(getResources().getString(R.string.job_details_reject_job_alert_dialog_negative));

                    // create a callback event for the respective positive and negative button
                    mBuilder.callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            // set the job as rejected
                            mJob.setState(JobState.REJECTED);
                            // The REJECTED state is paired with NOT_SYNCED and persisted by save()
                            // before navigating away, so the rejection is stored before the
                            // activity stack is replaced.
                            mJob.setSyncState(SyncState.NOT_SYNCED);
                            mJob.save();
                            // create a new Intent
                            Intent homeIntent = new Intent(getActivity(), HomepageActivity.class);

                            // NEW_TASK together with CLEAR_TASK clears the current task, so the
                            // homepage becomes its root and Back cannot return to the rejected
                            // job.
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // call the Homepage activity
                            getActivity().startActivity(homeIntent);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Declining only runs the default callback; the job is left untouched.
                            super.onNegative(dialog);
                        }
                    });// end callback

                    // The dialog follows the activity's theme: Theme.LIGHT when the Lynx light
                    // theme is selected, Theme.DARK for any other selection.
                    mBuilder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT
                            : Theme.DARK);
                    // show the dialog
                    mBuilder.show();

                }
            });

            // Opens ChangeGpsFragment, where the site coordinates can be changed; when this
            // fragment resumes, loadViewComponents redraws the coordinates from mJob.
            coordinatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((JobsActivity)getActivity()).switchFragment(new ChangeGpsFragment());
                }
            });

            // fadeIn comes from BaseJobFragment and is applied to the footer buttons only when a
            // job exists.
            buttonStart.setAnimation(fadeIn);
            buttonReject.setAnimation(fadeIn);
        }

        // Runs on every resume, not only the first, so the views are rebuilt from mJob each time
        // the fragment comes back, for example after ChangeGpsFragment.
        loadViewComponents();
    }

    /**
     * Fills every bound view from mJob, or with placeholders and hidden rows when mJob is null.
     * The icons always follow the selected theme: black artwork for the Lynx light theme, white
     * otherwise.
     */
    private void loadViewComponents() {

        // The more-info field is looked up through the activity rather than this fragment's view.
        EditText textMoreInfo = (EditText) getActivity().findViewById(R.id.editTextMoreInfo);

        Drawable address = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                .getDrawable(R.drawable.ic_address_black) : getResources().getDrawable(R.drawable.ic_address_white);

        imageJobAddress.setImageDrawable(address);

        Drawable coord = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                .getDrawable(R.drawable.ic_navigation_black) : getResources().getDrawable(R.drawable.ic_navigation_white);

        imageJobCoord.setImageDrawable(coord);

        Drawable dueDate = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                .getDrawable(R.drawable.ic_calendar_black) : getResources().getDrawable(R.drawable.ic_calendar_white);

        imageJobDueDate.setImageDrawable(dueDate);

        Drawable otherDevices = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                .getDrawable(R.drawable.ic_other_devices_black) : getResources().getDrawable(R.drawable.ic_other_devices_white);

        imageOtherDevices.setImageDrawable(otherDevices);

        // if the job exists
        if (mJob != null) {

            // The icon is chosen by the job type code: REMOVE_TELEMETRY and MAINTENANCE have their
            // own icons, and any other code falls back to the setup icon.
            Drawable jobType = null;
            // get the respective image according with the intervention type
            if (mJob.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString()))
                jobType = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                        .getDrawable(R.drawable.ic_job_remove_telemetry_black) : getResources().getDrawable(
                        R.drawable.ic_job_remove_telemetry_white);

            else if (mJob.getFieldOperationType().getCode().equals(FieldOperationType.MAINTENANCE.toString()))
                jobType = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                        .getDrawable(R.drawable.ic_job_maintenance_black) : getResources()
                        .getDrawable(R.drawable.ic_job_maintenance_white);

            else
                jobType = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                        .getDrawable(R.drawable.ic_job_setup_black) : getResources().getDrawable(R.drawable.ic_job_setup_white);

            // set the job type image
            imageJobType.setImageDrawable(jobType);

            // get local data
            if (mJob.getSite() != null) {
                // set the job name
                textJobName.setText(mJob.getSite().getName() != null ? mJob.getSite().getName()
                        : getResources().getString(R.string.job_details_without_local_name));

                // An empty site name is treated like a null one here and falls back to the
                // placeholder. The name set just above is replaced by the combined text set below.
                String locationName = "";
                if (mJob.getSite().getName() != null && !mJob.getSite().getName().isEmpty()) {
                    locationName = mJob.getSite().getName();
                } else {
                    locationName = getResources().getString(R.string.job_details_without_local_name);
                }

                // The customer line is added only when hasManyCustomer() is true and the customer
                // name is non-empty. The trailing newline puts the customer above the site, for
                // example "Customer A\nPlant 3".
                String customerName = "";
                if (hasManyCustomer() && mJob.getSite().getCustomer() != null && mJob.getSite().getCustomer().getName() != null
                        && !mJob.getSite().getCustomer().getName().isEmpty()) {
                    customerName = mJob.getSite().getCustomer().getName() + "\n";
                }

                // set the job name with the location name and the respective customer
                textJobName.setText(customerName + locationName);

                // The address is shown if any of its three parts has text. Missing parts are
                // passed as "" into the job_details_address_text_base format; for example, with
                // only a city of "Lisbon", the arguments are "", "", "Lisbon".
                if ((mJob.getSite().getAddress() != null && !mJob.getSite().getAddress().isEmpty())
                        || (mJob.getSite().getZipCode() != null && !mJob.getSite().getZipCode().isEmpty())
                        || (mJob.getSite().getCity() != null && !mJob.getSite().getCity().isEmpty())) {
                    String siteAddress = "", zipCode = "", city = "";
                    if (mJob.getSite().getAddress() != null)
                        siteAddress = mJob.getSite().getAddress();
                    if (mJob.getSite().getZipCode() != null && !mJob.getSite().getZipCode().isEmpty())
                        zipCode = mJob.getSite().getZipCode();
                    if (mJob.getSite().getCity() != null && !mJob.getSite().getCity().isEmpty())
                        city = mJob.getSite().getCity();

                    textJobAddress.setText(getString(R.string.job_details_address_text_base, siteAddress, zipCode, city));

                } else {
                    // set a text message if doesn't have address
                    textJobAddress.setText(getResources().getString(R.string.job_details_without_local_address));
                }

                // Coordinates are shown only when both values exist and both convert to
                // degree-minute-second strings. Every other case shows the "without coordinates"
                // text instead.
                if (mJob.getSite().getLatitude() != null && mJob.getSite().getLongitude() != null) {

                    String latitude = Utils.convertLatToDegreesMinutesSeconds(getActivity(), mJob.getSite().getLatitude());
                    String longitude = Utils.convertLongToDegreesMinutesSeconds(getActivity(), mJob.getSite().getLongitude());

                    if (latitude != null && longitude != null) {

                        // Each span covers the whole string (0 to length) with flags 0, so the
                        // full coordinate is underlined to mark it as tappable.
                        SpannableString latitudeUnderlined = new SpannableString(latitude);
                        SpannableString longitudeUnderlined = new SpannableString(longitude);

                        latitudeUnderlined.setSpan(new UnderlineSpan(), 0, latitude.length(), 0);
                        longitudeUnderlined.setSpan(new UnderlineSpan(), 0, longitude.length(), 0);

                        // set the hidden local coordinates
                        textJobLatitude.setTextColor(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
                                .getThemeLynxLight() ? getResources().getColor(R.color.foreground_material_light) : getResources()
                                .getColor(R.color.foreground_material_dark));
                        // The text colour is taken from the material foreground colour of the
                        // current theme, light or dark.
                        textJobLongitude.setTextColor(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity
                                .getThemeLynxLight() ? getResources().getColor(R.color.foreground_material_light) : getResources()
                                .getColor(R.color.foreground_material_dark));

                        textJobLatitude.setText(latitudeUnderlined);
                        textJobLongitude.setText(longitudeUnderlined);

                        // The coordinates row and the "without coordinates" text are always
                        // toggled together, so exactly one of them is visible.
                        layoutCoordinates.setVisibility(View.VISIBLE);
                        textWithoutCoordinates.setVisibility(View.GONE);

                        // Tapping the coordinates hands them to an external map app.
                        layoutCoordinates.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The handler reads the site coordinates again at click time, so
                                // it uses the job's values as they are when tapped.
                                try {
                                    // set the navigation to open the google maps or navigator
                                    String coordinates = String.format(Locale.US, "geo:%f,%f?q=%f,%f", mJob.getSite().getLatitude(),
                                            mJob.getSite().getLongitude(), mJob.getSite().getLatitude(), mJob.getSite().getLongitude());

                                    // Locale.US keeps a dot as the decimal separator whatever the
                                    // device locale, and %f prints six decimals. For example, 38.7
                                    // and -9.1 give
                                    // "geo:38.700000,-9.100000?q=38.700000,-9.100000". If no app
                                    // can handle the URI, startActivity throws and the catch below
                                    // shows a warning popup.
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(coordinates));
                                    startActivity(intent);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ((JobsActivity) getActivity()).showPopupWarningMessage(
                                            getActivity(),
                                            getString(R.string.warning_title),
                                            getResources().getString(R.string.job_details_alert_dialog_cannot_launch_navigator));
                                }
                            }
                        });
                    } else {
                        // The coordinates exist but could not be converted, so they are treated as
                        // missing.
                        textWithoutCoordinates.setVisibility(View.VISIBLE);
                        layoutCoordinates.setVisibility(View.GONE);
                    }
                } else {
                    textWithoutCoordinates.setVisibility(View.VISIBLE);
                    layoutCoordinates.setVisibility(View.GONE);
                }

                // On a later resume, the existing adapter is kept and only notified, so it keeps
                // rendering the list it was built with. The list height is recomputed either way
                // because the ListView is sized to its rows.
                List<User> users = mJob.getSite().getUsers();
                if (users != null) {
                    if (mListUsers.getAdapter() != null) {
                        // Refresh the adapter
                        ((BaseAdapter) mListUsers.getAdapter()).notifyDataSetChanged();
                    } else {
                        mListUsers.setAdapter(new SiteUsersAdapter(getActivity(), users));
                    }
                    Utils.setListViewHeightBasedOnChildren(mListUsers);
                }

                // the devices of the site's units
                List<Device> devices = new ArrayList<>();
                // Devices from all of the site's units are flattened into one list. For example,
                // units with 2 and 3 devices give 5, which is used both to pick the plural form
                // and as its format argument.
                for (Unit unit : mJob.getSite().getUnits()) {
                    devices.addAll(unit.getDevices());
                }
                textJobOtherDevicesNumber.setText(getResources().getQuantityString(R.plurals.job_details_devices, devices.size(), devices.size()));
                // Unlike the users list, the devices adapter is rebuilt on every call.
                mListDevicesDetails.setAdapter(new DevicesDetailsAdapter(getActivity(), devices));
                Utils.setListViewHeightBasedOnChildren(mListDevicesDetails);
                // With no devices, both the count row and the details list are hidden.
                layoutNumOtherDevices.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
                layoutDevicesDetails.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
            }

            if (mJob.getDateSchedule() != null) {
                // Compare the dueDate with the current Date
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                // If the ISO string cannot be converted, the date views are left unchanged.
                Date dueDateSchedule = Utils.convertToDateFromISOString(mJob.getDateSchedule());
                if (dueDateSchedule != null) {
                    // set the due date
                    textJobDueDate.setText(Utils.parseTimestampToStringDay(dueDateSchedule.getTime(), DateFormat.MEDIUM));

                    Date currentDate = Calendar.getInstance().getTime();
                    if (currentDate != null) {
                        // Formatting both dates as dd-MM-yyyy and parsing them back truncates them
                        // to midnight, so the time of day is ignored. A job due today at 09:00 and
                        // checked at 18:00 compares equal and shows no warning. A job due
                        // yesterday compares below today, so the warning icon is shown.
                        try {
                            // the due date has passed
                            String dueDateString = sdf.format(dueDateSchedule);
                            String currentDateString = sdf.format(currentDate);
                            Date past = sdf.parse(dueDateString);
                            Date today = sdf.parse(currentDateString);
                            if (past != null && today != null && past.compareTo(today) < 0) {
                                // show a alert image
                                imageJobDueDateWarning.setVisibility(View.VISIBLE);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        textJobDueDate.setVisibility(View.GONE);
                        imageJobDueDate.setVisibility(View.GONE);
                        imageJobDueDateWarning.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without a scheduled date, the whole date row is hidden, including the warning
                // icon.
                textJobDueDate.setVisibility(View.GONE);
                imageJobDueDate.setVisibility(View.GONE);
                imageJobDueDateWarning.setVisibility(View.GONE);
            }

            // Builds an HTML string: the job's free text first, then each reason in bold after a
            // <br>. Each reason gets one qualifier in brackets, chosen in this order: measurement
            // point description, then device hardware id, then unit hardware id. For example,
            // "Gate code 12" plus reason "Low battery" on device "X1" gives "Gate code
            // 12<br><b>Low battery</b> (X1)".
            String moreInfo = "";

            if (mJob.getMoreInformation() != null)
                moreInfo = mJob.getMoreInformation();

            List<FieldOperationsPossibleReasons> reasons = mJob.getFieldOperationsPossibleReasons();
            if (reasons != null && !reasons.isEmpty())
                for (FieldOperationsPossibleReasons reason : reasons) {
                    if (reason.getFieldOperationReason() != null) {

                        // Reasons without a reason object, or whose resource text is null or
                        // empty, are skipped entirely, qualifiers included.
                        String reasonDescription = Utils.getStringResourceByObject(getActivity(), reason.getFieldOperationReason());

                        if (reasonDescription != null && !reasonDescription.isEmpty()) {

                            moreInfo = moreInfo.isEmpty() ? "<b>" + reasonDescription + "</b>" : moreInfo + "<br>" + "<b>"
                                    + reasonDescription + "</b>";

                            if (reason.getMeasurementPoint() != null && reason.getMeasurementPoint().getDescription() != null) {
                                moreInfo = moreInfo + " (" + getString(R.string.job_details_more_info_measurement_point) + " "
                                        + reason.getMeasurementPoint().getDescription() + ")";
                            } else if (reason.getDevice() != null && reason.getDevice().getHardwareId() != null) {
                                moreInfo = moreInfo + " (" + reason.getDevice().getHardwareId() + ")";
                            } else if (reason.getUnit() != null && reason.getUnit().getHardwareId() != null) {
                                moreInfo = moreInfo + " (" + reason.getUnit().getHardwareId() + ")";
                            }
                        }
                    }
                }
            // The free text passes through Html.fromHtml along with the reason markup, so any tags
            // it contains are interpreted rather than shown.
            textMoreInfo.setText(Html.fromHtml(moreInfo));
        } else {

            // set data related to customer info
            textJobName.setText(getResources().getString(R.string.job_details_without_local_name));
            // With no job, the name and address get placeholder texts, coordinates show as
            // unavailable, and the date and device rows are hidden.
            textJobAddress.setText(getResources().getString(R.string.job_details_without_local_address));
            textWithoutCoordinates.setVisibility(View.VISIBLE);
            layoutCoordinates.setVisibility(View.GONE);

            // set data related to specific job
            textJobDueDate.setVisibility(View.GONE);
            imageJobDueDate.setVisibility(View.GONE);
            imageJobDueDateWarning.setVisibility(View.GONE);
            textJobOtherDevicesNumber.setVisibility(View.GONE);
            layoutNumOtherDevices.setVisibility(View.GONE);
            layoutDevicesDetails.setVisibility(View.GONE);
            textMoreInfo.setText("");
        }

    }

    /**
     * Forwards the URI to the listener; between onDetach and the next onAttach, mListener is null
     * and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Requires the host activity to implement OnFragmentInteractionListener; otherwise attaching
     * fails at once with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (BaseJobFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, onButtonPressed stops forwarding because the listener reference is
        // dropped.
        mListener = null;
    }

    @Override
    public String getFragmentName() {
        // Returns TAG, which differs from the class name.
        return TAG;
    }

    /**
     * Renders one row per device, reusing recycled row views. The item id is simply the position.
     */
    public class DevicesDetailsAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private List<Device> devices;
        private Context context;

        public DevicesDetailsAdapter(Context context, List<Device> devices) {
            this.context = context;
            // The inflater is taken from the context passed in, which is the hosting activity.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return this.devices.size();
        }

        @Override
        public Object getItem(int position) {
            return this.devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable if the list changes.
            return position;
        }

        public View getView(int position, View convertView, final ViewGroup parent) {

            final Device device = devices.get(position);

            // Recycled rows are reused as they are, and every field is set again below, so no
            // value from a previous device remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_job_details_device_details_row, null);
            }

            ImageView imageDevice = (ImageView) convertView.findViewById(R.id.imageDevice);
            TextView textDeviceName = (TextView) convertView.findViewById(R.id.textDeviceName);

            // as the devices step lists it: its type and its hardware id
            imageDevice.setImageDrawable(Utils.getDeviceTypeDrawable(device.getDeviceType(), context));
            // The label comes from a string resource looked up by the device type. When none is
            // found, the unknown-type text, formatted with the device's ERP reference, is used.
            // The row shows the label on the first line and the hardware id label on the second.
            String type = Utils.getStringResourceByObject(context, device.getDeviceType());
            if (type == null || type.isEmpty()) {
                type = context.getString(R.string.device_list_unknown_type, device.GetReferenceERP());
            }
            textDeviceName.setText(type + "\n" + Utils.getHardwareIdLabel(device, context));

            return convertView;
        }
    }

    /**
     * Renders one row per site user: a themed phone icon, the optional name, and the phone number,
     * which opens a call prompt when tapped.
     */
    private class SiteUsersAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private List<User> users;
        private Context context;

        public SiteUsersAdapter(Context context, List<User> users) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.users = users;
        }

        @Override
        public int getCount() {
            return this.users.size();
        }

        @Override
        public Object getItem(int position) {
            return this.users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, final ViewGroup parent) {

            final User user = users.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_job_details_user_details_row, null);
            }

            // The icon follows the activity theme and is resolved again for every row.
            Drawable phone = ((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                    .getDrawable(R.drawable.ic_phone_black) : getResources().getDrawable(R.drawable.ic_phone_white);

            ((ImageView) convertView.findViewById(R.id.imagePhone)).setImageDrawable(phone);

            // get the text view from the respective phone and name
            TextView textPhone = (TextView) convertView.findViewById(R.id.textPhone);
            TextView textResponsible = (TextView) convertView.findViewById(R.id.textResponsible);
            // set the text
            textPhone.setText(user.getPhone() != null ? user.getPhone() : getResources().getString(
                    R.string.job_details_without_local_phone));
            // A name gets a trailing colon, for example "Ana:", and a null or empty name hides the
            // label so the phone stands alone.
            if (user.getName() != null && !user.getName().isEmpty()) {
                textResponsible.setText(user.getName() + ":");
                textResponsible.setVisibility(View.VISIBLE);
            } else {
                textResponsible.setVisibility(View.GONE);
            }

            // Only a real number is underlined, coloured for the theme, and made tappable.
            if (user.getPhone() != null) {
                SpannableString userPhone = new SpannableString(user.getPhone());
                userPhone.setSpan(new UnderlineSpan(), 0, user.getPhone().length(), 0);
                textPhone.setTextColor(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? getResources()
                        .getColor(R.color.foreground_material_light) : getResources().getColor(R.color.foreground_material_dark));
                textPhone.setText(userPhone);
                // create a clickable event to call the phone
                textPhone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapping asks for confirmation before handing the number to another app.
                        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity());

                        // build the alert dialog with the respective strings
                        mBuilder.title(getString(R.string.job_details_alert_dialog_call_title));
                        mBuilder.content(getString(R.string.job_details_alert_dialog_call_message_local, user.getPhone()));

                        // set positive button text
                        mBuilder.positiveText(getString(R.string.job_details_alert_dialog_positive));
                        // set negative button text
                        mBuilder.negativeText(getString(R.string.job_details_alert_dialog_negative));

                        // create a callback event for the respective positive and negative button
                        mBuilder.callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                // create a new Intent with the user's phone number
                                Intent phoneIntent = new Intent(Intent.ACTION_VIEW);
                                // ACTION_VIEW with a tel: URI passes the number to whichever app
                                // handles tel links rather than placing the call itself.
                                phoneIntent.setData(Uri.parse("tel:" + user.getPhone()));
                                // open the phone activity
                                getActivity().startActivity(phoneIntent);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        });// end callback

                        // Uses the same theme rule as the reject dialog: light for the Lynx light
                        // theme, dark otherwise.
                        mBuilder.theme(((BaseActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT
                                : Theme.DARK);
                        // show the dialog
                        mBuilder.show();

                    }
                });// end onClickListener
            }// end if user Phone != null

            // The row is returned even when the user has no phone, showing the placeholder text.
            return convertView;
        }
    }
}
