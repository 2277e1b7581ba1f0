/*
 * Shows the logged-in user's jobs for the activity's current job type in a list, and lets the user
 * narrow them by site name and by schedule period through a dialog. onCreateView sets the title
 * and the closed flag, loads the period labels and builds the dialog; onResume looks up the list
 * views, reloads the saved filter from SessionsManager and fills the list. The saved text and
 * period id are kept both in SessionsManager and in two fields, which the dialog binding, the
 * summary bar above the list and the filtering methods all read. fillJobsAdapter rebuilds one
 * shared list in place from the user's jobs, sorts it by schedule date and hands it to the nested
 * JobsAdapter, and tapping a row of a job that is not closed stores it in the activity and opens
 * JobDetailsFragment.
 */
package pt.isa.lynx.fragments.job;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationType;
import pt.isa.lynx.localstorage.models.Site;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Utils;

public class ListJobFragment extends BaseJobFragment {

    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG = "ListJob";

    //region PRIVATE PROPERTIES
    private OnFragmentInteractionListener mListener;

    //endregion

    private ListView mListView;

    //region Filter Fields
    private TextView mTextAvailableJobs;

    /**
     * Widgets inside the filter dialog's custom view, found once in initializeFilterPoPup after
     * the dialog is built.
     */
    private EditText mEditTextFilter;
    /**
     * Summary bar shown above the list when a filter is active; these views are looked up from the
     * activity in onResume, so they are null before the first resume.
     */
    private TextView mTextFilterLocalName, mTextFilterPeriod, mTextFilterPeriodDate;
    private LinearLayout mLinearFilter, mLinearDatePeriod;

    /**
     * Holds one radio button per period label, each with id 1 + index so that the checked id
     * equals a PeriodFilter constant.
     */
    private RadioGroup mRadioGroupFilterPeriod;
    private MaterialDialog mDialogFilterJob;

    /**
     * Period labels from resources; label i belongs to radio id i + 1, so a PeriodFilter value v
     * is shown as filterPeriodArray[v - 1].
     */
    private String[] filterPeriodArray;
    /**
     * Saved filter values as strings; the period is the checked radio id as text, which is "-1"
     * when no button was checked and null or empty when nothing was saved.
     */
    private String savedTextFilter, savedPeriodFilterId;

    /**
     * True only for the CLOSED job type, and then tapping a row shows a warning instead of opening
     * the job.
     */
    private boolean isClosed;
    //endregion

    private List<FieldOperation> jobsAdapter;
    /**
     * Every job of the current type for the logged-in user, unfiltered; the filters read from it
     * and jobsAdapter holds the subset actually shown.
     */
    private List<FieldOperation> allJobsCurrentJobType;

    //region PUBLIC METHODS AND CONSTRUCTORS


    public ListJobFragment() {

    }

    //endregion

    //region FRAGMENT METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The switch below sets the action bar title and isClosed from the activity's job type;
        // any type other than PENDING, STARTED or CLOSED leaves both unchanged.
        super.onCreateView(inflater, container, savedInstanceState);

        switch (((JobsActivity) getActivity()).getJobType()) {
            case PENDING:
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.list_jobs_title_pending));
                isClosed = false;
                break;
            case STARTED:
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.list_jobs_title_started));
                isClosed = false;
                break;
            case CLOSED:
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.list_jobs_title_closed));
                isClosed = true;
                break;
        }

        // Must be loaded before initializeFilterPoPup, because building the dialog creates one
        // radio button per entry of this array.
        filterPeriodArray = getResources().getStringArray(R.array.list_filter_popup_filterPeriod);

        initializeFilterPoPup();

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_job, container, false);
    }

    /**
     * Adds the menu whose sort action opens the filter dialog.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list_job, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every item returns true, including the ones passed on to the superclass, whose own result is
     * discarded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_sort_jobs:
                showFilterPopup();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    private void showFilterPopup() {
        // With no jobs for this type there is nothing to filter, so a warning is shown and the
        // dialog stays closed.
        if (allJobsCurrentJobType == null || allJobsCurrentJobType.size() <= 0) {
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title),
                    getResources().getString(R.string.list_jobs_popup_no_jobs_to_filter));
            return;
        }

        // The count first shows how many jobs are currently listed; restoring the saved text and
        // period afterwards can fire the dialog's listeners, which replace it with the count for
        // those values.
        mTextAvailableJobs.setText(getResources().getQuantityString(R.plurals.list_filter_popup_jobs_number,
                jobsAdapter.size(), jobsAdapter.size()));
        bindLabelsFilterPopup();
        mDialogFilterJob.show();
    }

    /**
     * Reads the last filter the user confirmed, so it survives leaving and returning to this
     * screen.
     */
    private void loadFilterOptions() {
        SessionsManager instance = SessionsManager.getInstance();
        savedTextFilter = instance.getTextFilter(getActivity());
        savedPeriodFilterId = instance.getPeriodFilterId(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // These views belong to the layout inflated in onCreateView, so they can only be found
        // once the fragment's view is attached to the activity.
        mTextFilterLocalName = (TextView) getActivity().findViewById(R.id.textFilter);
        mTextFilterPeriod = (TextView) getActivity().findViewById(R.id.textFilterPeriod);
        mTextFilterPeriodDate = (TextView) getActivity().findViewById(R.id.textFilterPeriodDate);
        mLinearFilter = (LinearLayout) getActivity().findViewById(R.id.linearFilter);
        mLinearDatePeriod = (LinearLayout) getActivity().findViewById(R.id.linearDatePeriod);

        mListView = (ListView) getActivity().findViewById(R.id.listJobs);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the tapped position is the FieldOperation from jobsAdapter, because
                // JobsAdapter.getItem returns the list entry.
                if (isClosed) {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title),
                            getResources().getString(R.string.list_jobs_closed_job_cannot_be_opened));
                } else {
                    FieldOperation fieldOperation = (FieldOperation) parent.getItemAtPosition(position);
                    if (fieldOperation != null) {
                        ((JobsActivity) getActivity()).setJob(fieldOperation);

                        ((JobsActivity) getActivity()).switchFragment(new JobDetailsFragment());
                    }
                }
            }
        });

        // Saved values must be loaded before both binds, which read savedTextFilter and
        // savedPeriodFilterId to restore the dialog and the summary bar.
        loadFilterOptions();
        bindLabelsFilterPopup();
        bindLabelsFilterList();

        ((JobsActivity) getActivity()).checkUserLogged();
        // Without a logged user or a first sync there are no jobs to show; the method returns
        // before jobsAdapter is created, and a later fillJobsAdapter call from the dialog is
        // blocked by the null or empty check on allJobsCurrentJobType.
        User user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user == null || user.getLastSync() == null) {
            return;
        }
        // Refreshed on every resume so jobs changed elsewhere are picked up; jobsAdapter is
        // created only once and then reused, since the list adapter keeps a reference to it.
        allJobsCurrentJobType = user.getFieldOperations(((JobsActivity) getActivity()).getJobType());
        if (jobsAdapter == null)
            jobsAdapter = new ArrayList<FieldOperation>();
        fillJobsAdapter();
    }

    //endregion

    //region FILTER JOBS

    //region Building UI
    private void initializeFilterPoPup() {
        // The dialog is built once and reused; each show reloads its fields from the saved values
        // in bindLabelsFilterPopup.
        mDialogFilterJob = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.list_filter_popup_title))

                .positiveText(R.string.list_filter_popup_button_positive)
                .negativeText(R.string.list_filter_popup_button_negative)
                .customView(R.layout.dialog_filter_jobs, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Confirming stores the text and the checked radio id both in SessionsManager
                    // and in the fields, then refilters the list and refreshes the summary bar in
                    // that order, so the bar matches the list.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        SessionsManager.getInstance().setFilterOptions(getActivity(), mEditTextFilter.getText().toString(),
                                String.valueOf(mRadioGroupFilterPeriod.getCheckedRadioButtonId()));

                        savedTextFilter = mEditTextFilter.getText().toString();
                        savedPeriodFilterId = String.valueOf(mRadioGroupFilterPeriod.getCheckedRadioButtonId());

                        fillJobsAdapter();
                        bindLabelsFilterList();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .build();
        // The dialog can then be closed only with its buttons, not by tapping outside it.
        mDialogFilterJob.setCanceledOnTouchOutside(false);

        mTextAvailableJobs = (TextView) mDialogFilterJob.getCustomView().findViewById(R.id.textAvailableJobs);
        mEditTextFilter = (EditText) mDialogFilterJob.getCustomView().findViewById(R.id.editTextFilterText);
        mRadioGroupFilterPeriod = (RadioGroup) mDialogFilterJob.getCustomView().findViewById(R.id.rgFilterPeriod);

        // Listeners go on before the radio buttons are added, so they are already in place when
        // the dialog's values are restored.
        initializeListenersAvailableJobs();
        addBindFilterPeriodToRadioGroup();
    }

    /**
     * Both listeners recount the jobs for the value being edited, combined with the other
     * control's current value, so the dialog shows a live preview count before the user confirms.
     */
    private void initializeListenersAvailableJobs() {
        mEditTextFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Fires for every edit; s is the full new text, so the count always reflects the whole
            // field.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int numberJobs = checkAvailableJobsWithFilter(s.toString(), String.valueOf(mRadioGroupFilterPeriod.getCheckedRadioButtonId()));
                mTextAvailableJobs.setText(getResources().getQuantityString(R.plurals.list_filter_popup_jobs_number, numberJobs, numberJobs));
            }
        });

        // selectedId is the new checked id, equal to a PeriodFilter constant, or -1 when the group
        // is cleared.
        mRadioGroupFilterPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                int numberJobs = checkAvailableJobsWithFilter(mEditTextFilter.getText().toString(), String.valueOf(selectedId));
                mTextAvailableJobs.setText(getResources().getQuantityString(R.plurals.list_filter_popup_jobs_number, numberJobs, numberJobs));
            }
        });
    }

    private void addBindFilterPeriodToRadioGroup() {
        for (int i = 0; i < filterPeriodArray.length; i++) {
            // Each label gets its own button from a template layout; ids start at 1 so the first
            // label maps to PeriodFilter.Delayed and none collides with -1, the id RadioGroup
            // reports when nothing is checked.
            RadioButton rb = (RadioButton) getLayoutInflater(getArguments()).inflate(R.layout.template_radio_normal_button, null);
            rb.setId(1 + i);
            rb.setText(filterPeriodArray[i]);

            // Weight 1 gives every button an equal share of the group's space.
            RadioGroup.LayoutParams paramsRadioButton = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            rb.setLayoutParams(paramsRadioButton);

            mRadioGroupFilterPeriod.addView(rb);
        }
    }

    /**
     * Puts the saved text and period back into the dialog; a missing or unparsable period id falls
     * back to checking NoTimeframe.
     */
    private void bindLabelsFilterPopup() {
        mEditTextFilter.setText(savedTextFilter != null && !savedTextFilter.isEmpty() ? savedTextFilter : "");

        int radioGroupPeriodIndex = Integer.valueOf(PeriodFilter.NoTimeframe);
        if (savedPeriodFilterId != null && !savedPeriodFilterId.isEmpty()) {
            try {
                radioGroupPeriodIndex = Integer.valueOf(savedPeriodFilterId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checking the id fires the group's listener only when it differs from the current
        // selection, which then updates the available jobs count.
        mRadioGroupFilterPeriod.check(radioGroupPeriodIndex);
    }

    /**
     * Shows or hides the summary bar above the list from the saved values: hidden when there is no
     * text and the period is NoTimeframe, otherwise the text and, for a real period, its label and
     * dates.
     */
    private void bindLabelsFilterList() {
        int radioGroupPeriodIndex = Integer.valueOf(PeriodFilter.NoTimeframe);
        if (savedPeriodFilterId != null && !savedPeriodFilterId.isEmpty()) {
            try {
                radioGroupPeriodIndex = Integer.valueOf(savedPeriodFilterId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An unparsable or missing saved id counts as NoTimeframe here, so such a value alone
        // never shows the bar.
        if ((savedTextFilter == null || savedTextFilter.isEmpty()) && radioGroupPeriodIndex == PeriodFilter.NoTimeframe) {
            mLinearFilter.setVisibility(View.GONE);
        } else {
            mLinearFilter.setVisibility(View.VISIBLE);

            // Text only: the name line is shown and the date row hidden.
            if (radioGroupPeriodIndex == PeriodFilter.NoTimeframe) {
                mTextFilterLocalName.setVisibility(View.VISIBLE);
                mTextFilterLocalName.setText(savedTextFilter);

                mLinearDatePeriod.setVisibility(View.GONE);
            } else {
                // Text and period together: the text is followed by a comma, since this branch is
                // reached only when it is not empty, for example "depot,".
                if (savedTextFilter != null && !savedTextFilter.isEmpty()) {
                    mTextFilterLocalName.setVisibility(View.VISIBLE);
                    mTextFilterLocalName.setText(savedTextFilter.isEmpty() ? savedTextFilter : savedTextFilter + ",");
                } else {
                    mTextFilterLocalName.setVisibility(View.GONE);
                }

                mLinearDatePeriod.setVisibility(View.VISIBLE);
                setTextFilterPeriodTextTwoDates(radioGroupPeriodIndex);
            }
        }

    }

    /**
     * Writes the period label and the concrete day or range it covers into the summary bar; an
     * index outside the five timed periods leaves both views as they were.
     */
    private void setTextFilterPeriodTextTwoDates(int radioGroupPeriodIndex) {
        // Dates are shown as year-month-day, the same pattern isToAddJob uses, so the displayed
        // range matches the days the filter accepts.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();

        switch (radioGroupPeriodIndex) {
            case PeriodFilter.Delayed:
                // Delayed has no fixed date range, so only its label is shown.
                mTextFilterPeriod.setText(filterPeriodArray[radioGroupPeriodIndex - 1]);
                mTextFilterPeriodDate.setVisibility(View.GONE);
                break;
            case PeriodFilter.Today:
                String todayDate = dateFormat.format(today);
                mTextFilterPeriod.setText(filterPeriodArray[radioGroupPeriodIndex - 1]);
                mTextFilterPeriodDate.setVisibility(View.VISIBLE);
                mTextFilterPeriodDate.setText(getString(R.string.list_jobs_available_filter_period_one_date, todayDate));
                break;
            case PeriodFilter.Tomorrow:
                calendar.add(Calendar.DATE, 1);
                String tomorrowDate = dateFormat.format(calendar.getTime());
                mTextFilterPeriod.setText(filterPeriodArray[radioGroupPeriodIndex - 1]);
                mTextFilterPeriodDate.setVisibility(View.VISIBLE);
                mTextFilterPeriodDate.setText(getString(R.string.list_jobs_available_filter_period_one_date, tomorrowDate));
                break;
            case PeriodFilter.ThisWeek:
                // Moves to the locale's first day of the current week; adding one week and
                // subtracting one day then gives that week's last day, for example Monday to the
                // following Sunday, six days later.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                String startWeekDate = dateFormat.format(calendar.getTime());
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                calendar.add(Calendar.DATE, -1);
                String endWeekDate = dateFormat.format(calendar.getTime());
                mTextFilterPeriod.setText(filterPeriodArray[radioGroupPeriodIndex - 1]);
                mTextFilterPeriodDate.setVisibility(View.VISIBLE);
                mTextFilterPeriodDate.setText(getString(R.string.list_jobs_available_filter_period_two_dates, startWeekDate, endWeekDate));
                break;
            // Same as ThisWeek shifted one week ahead: start is the first day of next week, end is
            // six days after it.
            case PeriodFilter.NextWeek:
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                String startNextWeekDate = dateFormat.format(calendar.getTime());
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                calendar.add(Calendar.DATE, -1);
                String endNextWeekDate = dateFormat.format(calendar.getTime());
                mTextFilterPeriod.setText(filterPeriodArray[radioGroupPeriodIndex - 1]);
                mTextFilterPeriodDate.setVisibility(View.VISIBLE);
                mTextFilterPeriodDate.setText(getString(R.string.list_jobs_available_filter_period_two_dates, startNextWeekDate, endNextWeekDate));
                break;
        }
    }
    //endregion

    //region Listview Methods
    public class JobsAdapter extends BaseAdapter {

        /**
         * Renders jobs as list rows; it keeps the list it is given rather than a copy, so changes
         * fillJobsAdapter makes to jobsAdapter show up after notifyDataSetChanged.
         */
        private Context context;
        private LayoutInflater inflater = null;
        private List<FieldOperation> fieldOperationsAdapter = null;
        /**
         * When true, rows show the customer name before the site name.
         */
        private boolean showCustomer = false;

        public JobsAdapter(Context context, List<FieldOperation> fieldOperationsList, boolean showCustomer) {
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.fieldOperationsAdapter = fieldOperationsList;
            this.showCustomer = showCustomer;
        }

        public int getCount() {
            return fieldOperationsAdapter.size();
        }

        /**
         * Returns the FieldOperation itself, which the item click handler casts back.
         */
        public Object getItem(int position) {
            return fieldOperationsAdapter.get(position);
        }

        /**
         * The row position doubles as its id, so ids are not stable across reorderings.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Rows are recycled, so every view below is reset on each call to avoid showing the
            // previous job's values.
            if (convertView == null)
                vi = inflater.inflate(R.layout.fragment_list_job_row, null);

            TextView textLocalName = (TextView) vi.findViewById(R.id.localName);

            TextView textContractReference = (TextView) vi.findViewById(R.id.localCustomerReference);
            // The reference line is hidden on every row.
            textContractReference.setVisibility(View.GONE);

            TextView textJobAddress = (TextView) vi.findViewById(R.id.jobAddress);
            textJobAddress.setTypeface(null, Typeface.SANS_SERIF.getStyle());

            TextView textJobZipCity = (TextView) vi.findViewById(R.id.jobZipCode);
            textJobZipCity.setTypeface(null, Typeface.DEFAULT.getStyle());

            TextView textJobScheduleDate = (TextView) vi.findViewById(R.id.jobDueDate);
            textJobScheduleDate.setTypeface(null, Typeface.DEFAULT.getStyle());

            // A null entry leaves the row as inflated or as recycled, without clearing its texts.
            FieldOperation fieldOperation = fieldOperationsAdapter.get(position);
            if (fieldOperation == null)
                return vi;

            // Every text starts empty so a job without a site or schedule shows blanks.
            String localName = "", localAddress = "", localZipCode = "", localCity = "", jobDueDate = "", postalCode = "";
            Site site = fieldOperation.getSite();
            // Cleared before the site check so a recycled row never keeps another job's name.
            textLocalName.setText(localName);
            if (site != null) {
                // An unnamed site gets a placeholder label; with showCustomer and a non-empty
                // customer name the row reads "customer - site", for example "Acme - North Depot".
                localName = (site.getName() != null && !site.getName().isEmpty()) ? site.getName() : getResources().getString(R.string.job_details_without_local_name);
                textLocalName.setText(showCustomer && site.getCustomer() != null && site.getCustomer().getName() != null && !site.getCustomer().getName().isEmpty() ?
                        site.getCustomer().getName() + " - " + localName : localName);

                localAddress = (site.getAddress() != null) ? site.getAddress() : "";
                localZipCode = (site.getZipCode() != null) ? site.getZipCode() : "";
                localCity = (site.getCity() != null) ? site.getCity() : "";
                postalCode = (site.getZipCode() != null) ? site.getZipCode() : "";
            }

            textJobAddress.setText(localAddress);
            textJobZipCity.setText(localZipCode);
            // City and postal code are joined through a formatted string resource.
            textJobZipCity.setText(getString(R.string.list_jobs_city_postal_code, localCity, postalCode));

            // The ISO schedule string becomes a Date through Utils and then a short,
            // locale-formatted day; an unparsable string leaves the date blank.
            if (fieldOperation.getDateSchedule() != null) {
                Date dateSchedule = Utils.convertToDateFromISOString(fieldOperation.getDateSchedule());
                if (dateSchedule != null)
                    jobDueDate = Utils.parseTimestampToStringDay(dateSchedule.getTime(), DateFormat.SHORT);
            }
            textJobScheduleDate.setText(jobDueDate);

            // Icons come in black and white variants; black is used with the light theme, white
            // with any other.
            int theme = ((JobsActivity) getActivity()).getThemeSelected();

            // The setup icon is the default; it is replaced below only when the type code matches
            // REMOVE_TELEMETRY or MAINTENANCE.
            Drawable imgFieldOperationType = theme == JobsActivity.getThemeLynxLight()
                    ? getResources().getDrawable(R.drawable.ic_job_setup_black)
                    : getResources().getDrawable(R.drawable.ic_job_setup_white);

            FieldOperationType fieldOperationType = fieldOperation.getFieldOperationType();
            if (fieldOperationType != null && fieldOperationType.getCode() != null) {
                if (fieldOperationType.getCode().equals(pt.isa.lynx.localstorage.enums.FieldOperationType.REMOVE_TELEMETRY.toString())) {
                    imgFieldOperationType = ((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeLynxLight()
                            ? getResources().getDrawable(R.drawable.ic_job_remove_telemetry_black)
                            : getResources().getDrawable(R.drawable.ic_job_remove_telemetry_white);
                } else if (fieldOperationType.getCode().equals(pt.isa.lynx.localstorage.enums.FieldOperationType.MAINTENANCE.toString())) {
                    imgFieldOperationType = ((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeLynxLight()
                            ? getResources().getDrawable(R.drawable.ic_job_maintenance_black)
                            : getResources().getDrawable(R.drawable.ic_job_maintenance_white);
                }
            }
            ((ImageView) vi.findViewById(R.id.jobTypeImage)).setImageDrawable(imgFieldOperationType);
            ((ImageView) vi.findViewById(R.id.imageButtonGo)).setImageDrawable(((JobsActivity) getActivity()).getThemeSelected() == JobsActivity.getThemeLynxLight()
                    ? getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black)
                    : getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white));
            return vi;
        }
    }

    /**
     * Radio button ids of the period choices; each value equals 1 + index of its label in
     * filterPeriodArray.
     */
    public class PeriodFilter {
        public final static int Delayed = 1;
        public final static int Today = 2;
        public final static int Tomorrow = 3;
        public final static int ThisWeek = 4;
        public final static int NextWeek = 5;
        /**
         * Means no date restriction; isToAddJob accepts every job, including ones without a
         * schedule, for this value.
         */
        public final static int NoTimeframe = 6;
    }
    //endregion

    //region Rules
    private void sortJobsAdapter() {
        // Orders jobs by schedule date, earliest first; jobs with no date or a date Utils cannot
        // parse go after all dated ones.
        if (jobsAdapter != null && jobsAdapter.size() > 0) {
            Collections.sort(jobsAdapter, new Comparator<FieldOperation>() {
                @Override
                public int compare(FieldOperation leftFieldOperation, FieldOperation rightFieldOperation) {
                    // A null left date sorts after any right date, and two null dates are equal.
                    if (leftFieldOperation.getDateSchedule() == null) {
                        return rightFieldOperation.getDateSchedule() == null ? 0 : 1;
                    }

                    if (rightFieldOperation.getDateSchedule() == null) {
                        return -1;
                    }

                    Date leftDate = Utils.convertToDateFromISOString(leftFieldOperation.getDateSchedule());
                    Date rightDate = Utils.convertToDateFromISOString(rightFieldOperation.getDateSchedule());
                    // If either string fails to parse, the parsed date goes first and two
                    // unparsable dates are equal; otherwise the dates decide.
                    return (leftDate == null || rightDate == null)
                            ? rightDate != null ? 1 : (leftDate == null ? 0 : -1)
                            : leftDate.compareTo(rightDate);
                }
            });
        }
    }

    /**
     * Rebuilds jobsAdapter from the saved filter, sorts it and refreshes the list, creating the
     * adapter on the first call.
     */
    private void fillJobsAdapter() {
        if (allJobsCurrentJobType == null || allJobsCurrentJobType.size() <= 0) {
            return;
        }

        // Emptied in place rather than replaced, because the existing JobsAdapter holds this same
        // list instance.
        jobsAdapter.removeAll(jobsAdapter);

        // A saved period id that parses counts as a filter even when it is NoTimeframe; that case
        // still lists every job, since isToAddJob accepts all of them.
        if (isToFilter()) {
            List<FieldOperation> listFilter = applyFilter();
            for (FieldOperation fieldOperation : listFilter) {
                jobsAdapter.add(fieldOperation);
            }
        } else {
            for (FieldOperation fieldOperation : allJobsCurrentJobType) {
                jobsAdapter.add(fieldOperation);
            }
        }
        sortJobsAdapter();

        // After the first call the adapter only needs notifying; creating it once fixes the
        // showCustomer choice at that moment.
        if (mListView.getAdapter() != null) {
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        } else {
            mListView.setAdapter(new JobsAdapter(getActivity(), jobsAdapter, hasManyCustomer()));
        }
    }

    /**
     * True when there is saved text or a saved period id that parses to something other than -1.
     */
    private boolean isToFilter() {
        if (savedTextFilter != null && !savedTextFilter.isEmpty())
            return true;
        if (isPeriodFilterIdValid(savedPeriodFilterId))
            return true;
        return false;
    }

    /**
     * Valid means the string parses as an integer other than -1; null, empty, unparsable and "-1"
     * are all invalid, the last being what RadioGroup reports with nothing checked.
     */
    private boolean isPeriodFilterIdValid(String validIdPeriodFilter) {
        int radioGroupPeriodIndex = -1;
        if (validIdPeriodFilter != null && !validIdPeriodFilter.isEmpty()) {
            try {
                radioGroupPeriodIndex = Integer.valueOf(validIdPeriodFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any other integer passes, including ids outside the PeriodFilter range, which isToAddJob
        // then never accepts.
        return radioGroupPeriodIndex != -1;

    }

    /**
     * Applies the saved filter: with text and period, keeps jobs matching both, in name-match
     * order; with only one of them, keeps that one's matches; with neither, returns an empty list.
     */
    private List<FieldOperation> applyFilter() {
        List<FieldOperation> filterByLocalNameList = new ArrayList<FieldOperation>();

        if (allJobsCurrentJobType == null || allJobsCurrentJobType.size() <= 0)
            return filterByLocalNameList;

        List<FieldOperation> filterByScheduleJobList = new ArrayList<FieldOperation>();
        List<FieldOperation> filterList = new ArrayList<FieldOperation>();

        if (savedTextFilter != null && !savedTextFilter.isEmpty() && isPeriodFilterIdValid(savedPeriodFilterId)) {
            filterByLocalNameList = filterByLocalName(savedTextFilter);
            filterByScheduleJobList = filterByScheduleJob(savedPeriodFilterId);

            if (filterByLocalNameList != null && filterByLocalNameList.size() > 0 &&
                    filterByScheduleJobList != null && filterByScheduleJobList.size() > 0) {
                for (FieldOperation fieldOperationSchedule : filterByLocalNameList) {
                    // Intersection uses contains, so whether a job is in both lists follows
                    // FieldOperation's equals.
                    if (filterByScheduleJobList.contains(fieldOperationSchedule)) {
                        filterList.add(fieldOperationSchedule);
                    }
                }
            }
        } else if (savedTextFilter != null && !savedTextFilter.isEmpty()) {
            filterByLocalNameList = filterByLocalName(savedTextFilter);

            if (filterByLocalNameList != null && filterByLocalNameList.size() > 0) {
                for (FieldOperation fieldOperationSchedule : filterByLocalNameList) {
                    filterList.add(fieldOperationSchedule);
                }
            }
        } else if (isPeriodFilterIdValid(savedPeriodFilterId)) {
            filterByScheduleJobList = filterByScheduleJob(savedPeriodFilterId);

            if (filterByScheduleJobList != null && filterByScheduleJobList.size() > 0) {
                for (FieldOperation fieldOperationSchedule : filterByScheduleJobList) {
                    filterList.add(fieldOperationSchedule);
                }
            }
        }

        return filterList;
    }

    /**
     * Same rules as applyFilter but for the values being edited in the dialog, and returns only
     * the number of matching jobs for the preview count.
     */
    private int checkAvailableJobsWithFilter(String textFilter, String savedPeriodFilterId) {
        List<FieldOperation> filterByLocalNameList = new ArrayList<FieldOperation>();
        if (allJobsCurrentJobType == null || allJobsCurrentJobType.size() <= 0)
            return filterByLocalNameList.size();

        List<FieldOperation> filterByScheduleJobList = new ArrayList<FieldOperation>();
        List<FieldOperation> filterList = new ArrayList<FieldOperation>();

        // Both set: only jobs matching the name and the period are counted.
        if (textFilter != null && !textFilter.isEmpty() && isPeriodFilterIdValid(savedPeriodFilterId)) {
            filterByLocalNameList = filterByLocalName(textFilter);
            filterByScheduleJobList = filterByScheduleJob(savedPeriodFilterId);

            if (filterByLocalNameList != null && filterByLocalNameList.size() > 0 &&
                    filterByScheduleJobList != null && filterByScheduleJobList.size() > 0) {
                for (FieldOperation fieldOperationSchedule : filterByLocalNameList) {
                    if (filterByScheduleJobList.contains(fieldOperationSchedule)) {
                        filterList.add(fieldOperationSchedule);
                    }
                }
            }
        } else if (textFilter != null && !textFilter.isEmpty()) {
            filterByLocalNameList = filterByLocalName(textFilter);

            if (filterByLocalNameList != null && filterByLocalNameList.size() > 0) {
                for (FieldOperation fieldOperationSchedule : filterByLocalNameList) {
                    filterList.add(fieldOperationSchedule);
                }
            }
        } else if (isPeriodFilterIdValid(savedPeriodFilterId)) {
            filterByScheduleJobList = filterByScheduleJob(savedPeriodFilterId);

            if (filterByScheduleJobList != null && filterByScheduleJobList.size() > 0) {
                for (FieldOperation fieldOperationSchedule : filterByScheduleJobList) {
                    filterList.add(fieldOperationSchedule);
                }
            }
        }

        return filterList.size();
    }

    /**
     * Case-insensitive substring match on the site name, for example "dep" matches "North Depot";
     * jobs without a site or with an empty name never match.
     */
    private List<FieldOperation> filterByLocalName(String textFilterToApply) {
        List<FieldOperation> filterList = new ArrayList<>();

        if (textFilterToApply == null || textFilterToApply.isEmpty()) {
            return filterList;
        }

        for (FieldOperation fieldOperation : allJobsCurrentJobType) {
            // Both sides are upper-cased before contains, which makes the match ignore case.
            if (fieldOperation.getSite() != null &&
                    fieldOperation.getSite().getName() != null && !fieldOperation.getSite().getName().isEmpty() &&
                    fieldOperation.getSite().getName().toUpperCase().contains(textFilterToApply.toUpperCase()))
                filterList.add(fieldOperation);
        }

        return filterList;
    }

    /**
     * Keeps the jobs whose schedule date falls in the chosen period; an invalid id gives an empty
     * list.
     */
    private List<FieldOperation> filterByScheduleJob(String savedPeriodFilterId) {
        List<FieldOperation> filterList = new ArrayList<>();

        if (!isPeriodFilterIdValid(savedPeriodFilterId)) {
            return filterList;
        }

        // Safe to parse here because isPeriodFilterIdValid has just confirmed the string is an
        // integer.
        int radioGroupPeriodIndex = Integer.parseInt(savedPeriodFilterId);

        for (FieldOperation fieldOperation : allJobsCurrentJobType) {
            if (isToAddJob(radioGroupPeriodIndex, fieldOperation.getDateSchedule())) {
                filterList.add(fieldOperation);
            }
        }

        return filterList;
    }

    /**
     * Decides whether a schedule string falls in the given period, comparing whole days against
     * the current date.
     */
    private boolean isToAddJob(int radioGroupPeriodIndex, String stringDate) {
        // NoTimeframe accepts every job outright, even one with no schedule; for the other periods
        // a missing or empty date means the job is left out.
        boolean isToAddJob = radioGroupPeriodIndex == PeriodFilter.NoTimeframe;

        if (!isToAddJob && stringDate != null && !stringDate.isEmpty()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();
            try {
                // Formatting today and parsing it back drops the time of day, so today becomes
                // midnight and compares equal to a job on the same day.
                today = dateFormat.parse(dateFormat.format(today));
                // DateFormat.parse reads only the leading year-month-day, so a longer ISO
                // timestamp yields that day at midnight; a string that does not start with a date
                // throws, and the catch leaves the job out.
                Date jobDate = dateFormat.parse(stringDate);
                if (jobDate != null && today != null) {
                    // Delayed means strictly before today; a job scheduled for today is not
                    // delayed.
                    if (radioGroupPeriodIndex == PeriodFilter.Delayed) {
                        isToAddJob = jobDate.compareTo(today) < 0;
                    } else if (radioGroupPeriodIndex == PeriodFilter.Today) {
                        isToAddJob = jobDate.compareTo(today) == 0;
                    } else if (radioGroupPeriodIndex == PeriodFilter.Tomorrow) {
                        calendar.add(Calendar.DATE, 1);
                        Date tomorrow = dateFormat.parse(dateFormat.format(calendar.getTime()));

                        isToAddJob = jobDate.compareTo(tomorrow) == 0;
                    } else if (radioGroupPeriodIndex == PeriodFilter.ThisWeek) {
                        // Week bounds are computed as in setTextFilterPeriodTextTwoDates and both
                        // ends count as inside, so a job on the first or last day of the week is
                        // included.
                        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                        Date startDate = dateFormat.parse(dateFormat.format(calendar.getTime()));
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        calendar.add(Calendar.DATE, -1);
                        Date endDate = dateFormat.parse(dateFormat.format(calendar.getTime()));

                        isToAddJob = jobDate.compareTo(startDate) >= 0 && jobDate.compareTo(endDate) <= 0;
                    } else if (radioGroupPeriodIndex == PeriodFilter.NextWeek) {
                        // Next week starts one week after the first day of this week and runs six
                        // days further, both ends included.
                        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        Date startDate = dateFormat.parse(dateFormat.format(calendar.getTime()));
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        calendar.add(Calendar.DATE, -1);
                        Date endDate = dateFormat.parse(dateFormat.format(calendar.getTime()));

                        isToAddJob = jobDate.compareTo(startDate) >= 0 && jobDate.compareTo(endDate) <= 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isToAddJob;
    }

    //endregion
    //endregion

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment no longer references the activity it left.
        mListener = null;
    }

    /**
     * Returns TAG as the name of this fragment.
     */
    @Override
    public String getFragmentName() {
        return TAG;
    }


}
