/*
 * Lists the current job's measurement points, marks each one that fails validation, and routes to
 * the edit, add, photo or device-list screens through JobsActivity.switchFragment. onCreateView
 * builds the listener objects first, wires them to the activity's Next and Back buttons and the
 * add image, then takes the job from JobsActivity and fills the RecyclerView. Next starts
 * disabled, is enabled only when the site has points, and is disabled again by any row whose
 * validation returns a message while it is bound. Pressing Next opens photos for the first point
 * of the id-sorted list when the PHOTO_TANK_ID setting is "1", otherwise the device list.
 */
package pt.isa.lynx.fragments.job.step1;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.common.CustomerUtils;
import pt.isa.lynx.fragments.job.common.PhotosManagementFragment;
import pt.isa.lynx.fragments.job.common.loader.PhotoStep;
import pt.isa.lynx.fragments.job.step2.DevicesListFragment;
import pt.isa.lynx.localstorage.enums.Settings;
import pt.isa.lynx.localstorage.models.CustomerSetting;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.MeasurementPointAttribute;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKeyMeasurementPointType;
import pt.isa.lynx.utils.DividerItemDecoration;
import pt.isa.lynx.utils.Utils;

public class MeasurementPointsListFragment extends BaseJobFragment {

    /**
     * Also the value getFragmentName returns.
     */
    public static final String TAG = "MeasurementPointList";
    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    private ImageView imageAddMP;
    private LinearLayout linearAddMP;
    private RecyclerView mpRecyclerView;
    private FieldOperation mJob;
    /**
     * This and the three listener fields below are created in registerListeners and stay null
     * until it runs.
     */
    private MeasurementPointClickListener mpClickListener;
    private View.OnClickListener buttonNextListener;
    private View.OnClickListener buttonBackListener;
    private View.OnClickListener imageAddMPClickListener;
    /**
     * Null when the job has no points; onCreateOptionsMenu reads it to decide whether to show the
     * add action.
     */
    private RecyclerView.Adapter mAdapter;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Assumes the host is an AppCompatActivity with a support action bar set.
        ActionBar actBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actBar.setTitle(getString(R.string.measurement_point_list_title));

        View view = inflater.inflate(R.layout.fragment_measurement_point_list, container, false);

        // Must run before the setOnClickListener calls below, which would otherwise receive null
        // listener fields.
        registerListeners();

        loadFooterFragment(R.layout.footer_job_progress);

        // The progress bar and the Next and Back buttons are looked up in the activity, not in
        // this fragment's view.
        progressBar =(ProgressBar) getActivity().findViewById(R.id.progressBar);
        progressBar.setProgress(10);
        progressBar.startAnimation(fadeIn);

        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);

        buttonNext.setOnClickListener(buttonNextListener);

        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);

        buttonBack.setOnClickListener(buttonBackListener);

        linearAddMP = (LinearLayout) view.findViewById(R.id.linearAddMP);

        imageAddMP = (ImageView) view.findViewById(R.id.imageAddMP);

        imageAddMP.setOnClickListener(imageAddMPClickListener);

        mpRecyclerView = (RecyclerView) view.findViewById(R.id.measurementPointList);
        mpRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mpRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        JobsActivity jobsActivity = (JobsActivity) getActivity();
        // The job comes from the static JobsActivity.getJob rather than from the activity
        // instance.
        mJob = JobsActivity.getJob();

        fillListView(mJob);

        return view;
    }

    /**
     * Resets the adapter and disables Next, then only with a non-null site and a non-empty point
     * list sets a new adapter, enables Next, hides the add prompt and shows the list; otherwise
     * both views keep their layout visibility.
     */
    private void fillListView(FieldOperation job) {

        mAdapter = null;

        buttonNext.setEnabled(false);

        if (job != null && job.getSite() != null) {

            List<MeasurementPoint> points = job.getSite().getMeasurementPoints();

            if (points != null && points.size() > 0) {
                // Enabling here is provisional: onBindViewHolder disables Next again for any
                // invalid row it binds.
                buttonNext.setEnabled(true);
                mAdapter = new MeasurementPointsAdapter(points, mpClickListener);
                mpRecyclerView.setAdapter(mAdapter);

                linearAddMP.setVisibility(View.GONE);
                mpRecyclerView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Binds each MeasurementPoint to a row showing its type icon, edit icon and description, plus
     * the error text when isMeasurementPointValid returns a message.
     */
    private class MeasurementPointsAdapter extends RecyclerView.Adapter<MeasurementPointsAdapter.DataObjectHolder> {

        private List<MeasurementPoint> mPoints;
        private MeasurementPointClickListener mpClickListener;

        /**
         * Holds one row's views and turns a tap anywhere on the row into an onItemClick for that
         * row's point.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout layoutError;
            ImageView mpTypImage;
            ImageView imageButtonEdit;
            ImageView imageWarning;
            TextView mPointDescription;
            TextView messageError;

            public DataObjectHolder(View itemView) {
                super(itemView);

                layoutError = (LinearLayout) itemView.findViewById(R.id.layoutError);

                mpTypImage = (ImageView) itemView.findViewById(R.id.imageMeasurementPointType);
                imageButtonEdit = (ImageView) itemView.findViewById(R.id.imageButtonEdit);
                imageWarning = (ImageView) itemView.findViewById(R.id.imageWarning);
                mPointDescription = (TextView) itemView.findViewById(R.id.textMeasurementPointDescription);
                messageError = (TextView) itemView.findViewById(R.id.textMessageError);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // The bounds check drops taps when the holder has no position, which RecyclerView
                // reports as -1 (NO_POSITION) during layout changes.
                int position = getLayoutPosition();

                if (mPoints != null && !mPoints.isEmpty()) {
                    if (position >= 0 && position < mPoints.size()) {
                        mpClickListener.onItemClick(mPoints.get(position));
                    }
                }
            }
        }

        public MeasurementPointsAdapter(List<MeasurementPoint> points, MeasurementPointClickListener listener) {
            mPoints = points;
            mpClickListener = listener;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_list_measurement_point_row, parent, false);

            return new DataObjectHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {

            if (mPoints == null || mPoints.isEmpty()) {
                return;
            }

            MeasurementPoint point = mPoints.get(position);

            if (point != null) {

                Drawable mptPadrao = Utils.getMeasurementPointTypeDrawable(point, getActivity());

                holder.mpTypImage.setImageDrawable(mptPadrao);

                // The edit icon depends on the theme chosen in JobsActivity.
                Drawable imageEdit = Utils.getEditDrawable(getActivity(), ((JobsActivity) getActivity()).getThemeSelected());

                holder.imageButtonEdit.setImageDrawable(imageEdit);

                String description = point.getDescription();

                // A null description gets a placeholder label, though validation below still flags
                // it.
                holder.mPointDescription.setText(description != null ? description : getResources().getString(R.string.measurement_point_without_description));

                // An empty string means valid; anything else is the message to show.
                String messageError = isMeasurementPointValid(point);

                if (messageError.isEmpty()) {
                    holder.layoutError.setVisibility(View.GONE);
                } else {
                    holder.layoutError.setVisibility(View.VISIBLE);
                    holder.messageError.setText(messageError);
                    // Nothing in this adapter re-enables Next, so once an invalid row is bound it
                    // stays disabled until fillListView runs again.
                    buttonNext.setEnabled(false);
                }
                // Each bind, including rebinds while scrolling, fades the row in over two seconds.
                setFadeAnimation(holder.itemView);

            }

        }

        private void setFadeAnimation(View view) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(2000);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            return mPoints != null ? mPoints.size() : 0;
        }

    }

    private void registerListeners() {

        // Opens the edit screen for the tapped point's id; null points are ignored.
        mpClickListener = new MeasurementPointClickListener() {
            @Override
            public void onItemClick(MeasurementPoint measurementPoint) {
                if (measurementPoint != null) {

                    JobsActivity jobsActivity = (JobsActivity) getActivity();

                    new AddEditMeasurementPointFragment();
                    jobsActivity.switchFragment(AddEditMeasurementPointFragment.newInstance(measurementPoint.getId(), false));
                }
            }
        };

        buttonNextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Photos come before the device list only when this customer setting exists with
                // the exact value "1".
                CustomerSetting customerSetting = CustomerUtils.getCustomerSettingFromFieldOperation(mJob, Settings.PHOTO_TANK_ID.toString());

                if (customerSetting != null && customerSetting.getValue().equals("1")) {

                    // The photo screen is opened for the first point of the id-sorted list.
                    List<MeasurementPoint> mPoints = mJob.getSite().getMeasurementPointsSortedById();

                    if (mPoints != null && mPoints.size() > 0) {

                        JobsActivity jobsActivity = (JobsActivity) getActivity();
                        new PhotosManagementFragment();
                        jobsActivity.switchFragment(PhotosManagementFragment.newInstance(PhotoStep.MEASUREMENT_POINT, "DevicesList", mPoints.get(0).getId()));

                        // Returning skips the device-list fallback below; with no points the
                        // fallback runs even when photos are enabled.
                        return;
                    }

                }

                ((JobsActivity) getActivity()).switchFragment(new DevicesListFragment());

            }
        };

        buttonBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back defers to the activity's own back handling.
                getActivity().onBackPressed();
            }
        };

        imageAddMPClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((JobsActivity) getActivity()).switchFragment(new AddEditMeasurementPointFragment());
            }
        };

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_measurement_point_list, menu);

        // Hides the add action when no adapter was set or it has no rows.
        if (mAdapter == null || mAdapter.getItemCount() < 1) {
            MenuItem menuItem = menu.findItem(R.id.action_add_measurement_point);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add_measurement_point:

                ((JobsActivity) getActivity()).switchFragment(new AddEditMeasurementPointFragment());
                break;
            default:
                super.onOptionsItemSelected(item);
                break;

        }

        // Every item is reported as handled, including those passed on to super.
        return true;
    }

    /**
     * Returns the message for the first failed check, in order: description, type, non-empty
     * attributes, a non-empty allowed-key list for the type, then per attribute a non-null key, a
     * permission found by key code, and Utils.isMeasurementPointAttributeValid; returns an empty
     * string when all pass. For example, an attribute whose key code is missing from the type's
     * allowed keys leaves permission null and yields the invalid-permission message.
     */
    private String isMeasurementPointValid(MeasurementPoint measurementPoint) {

        if (measurementPoint.getDescription() == null ||
                measurementPoint.getDescription().isEmpty()) {
            return getString(R.string.message_error_measurement_point_without_description);
        }

        if (measurementPoint.getMeasurementPointType() == null) {
            return getString(R.string.message_error_measurement_point_without_type);
        }

        List<MeasurementPointAttribute> mpAttributes = measurementPoint.getMeasurementPointAttributes();

        if (mpAttributes == null || mpAttributes.isEmpty()) {
            return getString(R.string.message_error_measurement_point_without_attributes);
        }

        List<MeasurementPointAttributeKeyMeasurementPointType> mpAttributeKeyMeasurementPointTypes =
                MeasurementPointAttributeKeyMeasurementPointType.getMeasurementPointAttributeKeyMeasurementPointType(measurementPoint.getMeasurementPointType());

        if (mpAttributeKeyMeasurementPointTypes == null || mpAttributeKeyMeasurementPointTypes.isEmpty()) {
            return getString(R.string.message_error_measurement_point_invalid_attributes_for_type);
        }

        for (MeasurementPointAttribute mpAttribute : mpAttributes) {

            if (mpAttribute.getMeasurementPointAttributeKey() == null) {
                return getString(R.string.message_error_measurement_point_invalid_attribute_key);
            }

            String permission = null;

            // Linear search by key code; entries without a key are skipped and the first matching
            // entry's permission wins.
            for (MeasurementPointAttributeKeyMeasurementPointType mpAttributeKeyMpType : mpAttributeKeyMeasurementPointTypes) {

                if (mpAttributeKeyMpType.getMeasurementPointAttributeKey() == null) {
                    continue;
                }

                if (mpAttributeKeyMpType.getMeasurementPointAttributeKey().getCode().equals(mpAttribute.getMeasurementPointAttributeKey().getCode())) {
                    permission = mpAttributeKeyMpType.getPermission();
                    break;
                }

            }

            if (permission == null) {
                return getString(R.string.message_error_measurement_point_invalid_attribute_permission);
            }

            if (!Utils.isMeasurementPointAttributeValid(mpAttribute, permission, measurementPoint.getMeasurementPointType())) {

                return getString(R.string.message_error_measurement_point_invalid_attribute_data);
            }

        }

        return "";
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Lets the adapter report row taps to the listener built in registerListeners.
     */
    private interface MeasurementPointClickListener {
        void onItemClick(MeasurementPoint measurementPoint);
    }

}
