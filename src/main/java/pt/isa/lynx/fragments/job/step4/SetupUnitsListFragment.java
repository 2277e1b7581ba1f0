/*
 * Lists the devices attached to the current job's site units, lets the user open SMS setup for a
 * unit, and enables Next only when every listed unit passes the setup check. onCreateView builds
 * the click listeners first, then takes the job from JobsActivity and hands it to fillListView,
 * which builds the device list, the adapter and the Next button's state. Rows and the Next check
 * both go through SetupUtils.handleUnitSetup: with a row holder while binding, and with a null
 * holder when checking. Next goes to a photo step or to the finish screen, depending on a customer
 * setting.
 */
package pt.isa.lynx.fragments.job.step4;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.common.CustomerUtils;
import pt.isa.lynx.fragments.job.common.ObservationsFragment;
import pt.isa.lynx.fragments.job.common.PhotosManagementFragment;
import pt.isa.lynx.fragments.job.common.loader.PhotoStep;
import pt.isa.lynx.fragments.job.step6.FinishJobFragment;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.enums.Settings;
import pt.isa.lynx.localstorage.enums.SmsViewTypeEnum;
import pt.isa.lynx.localstorage.models.CustomerSetting;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.utils.DividerItemDecoration;
import pt.isa.lynx.utils.Utils;

public class SetupUnitsListFragment extends BaseJobFragment {

    public static final String TAG = "SetupUnitsList";
    /**
     * Built by registerListeners; they stay null until it runs.
     */
    private View.OnClickListener buttonNextClickListener;
    private View.OnClickListener buttonBackClickListener;
    private UnitClickListener unitClickListener;
    private RecyclerView mDevicesListView;
    private BootstrapButton buttonNext;
    /**
     * Job shared by the listeners, the setup check and the adapter's binding and click code.
     */
    private FieldOperation mJob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle(getString(R.string.setup_units_list_title));
        View fragmentView = inflater.inflate(R.layout.fragment_list_setup_units, container, false);

        // Must run before the buttons get their listeners below and before fillListView passes
        // unitClickListener to the adapter, or null listeners would be attached.
        registerListeners();

        //Footer
        loadFooterFragment(R.layout.footer_job_progress);

        //Animations
        ProgressBar myProgressBar = getActivity().findViewById(R.id.progressBar);
        // Puts the shared progress bar at 70 for this step and fades it in with the inherited
        // fadeIn animation.
        myProgressBar.setProgress(70);
        myProgressBar.startAnimation(fadeIn);

        // The footer buttons are looked up in the activity's view hierarchy, not in this
        // fragment's inflated view.
        buttonNext = getActivity().findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(buttonNextClickListener);

        BootstrapButton buttonBack = getActivity().findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonBackClickListener);

        mDevicesListView = fragmentView.findViewById(R.id.listSetupUnits);
        mDevicesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDevicesListView.addItemDecoration(new DividerItemDecoration(getActivity()));

        JobsActivity activity = (JobsActivity) getActivity();
        mJob = JobsActivity.getJob();

        fillListView(mJob);

        return fragmentView;
    }

    private void fillListView(FieldOperation job){
        // Disabled first, so every early return below leaves Next disabled.
        buttonNext.setEnabled(false);
        if(job == null || job.getSite() == null){
            return;
        }
        // Reads mJob rather than the job parameter; the only caller passes mJob, so both are the
        // same object.
        List<Unit> units = mJob.getSite().getUnits();
        if(units == null || units.isEmpty()){
            return;
        }
        List<Device> mDevices = new ArrayList<>();
        for(Unit unit : units){
            // Units without such a device are left out of the list.
            Device device = unit.getDeviceWithUnitExtension();
            if(device != null) {
                // Inserting at index 0 reverses the order: units A, B, C give devices C, B, A.
                mDevices.add(0, device);
            }
        }

        // With no devices, no adapter is set and Next stays disabled.
        if(!mDevices.isEmpty()) {
            UnitsAdapter adapter = new UnitsAdapter(mDevices, unitClickListener);
            mDevicesListView.setAdapter(adapter);
            // Next becomes enabled only if every device's unit passes the setup check.
            buttonNext.setEnabled(areAllUnitsSetupCorrectly(mDevices));
        }
    }

    private void registerListeners() {
        this.buttonNextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo is required only when the PHOTO_TANK_LEVEL setting exists and its value
                // is exactly "1"; a missing setting or any other value skips the photo step.
                CustomerSetting customerSetting = CustomerUtils.getCustomerSettingFromFieldOperation(mJob, Settings.PHOTO_TANK_LEVEL.toString());
                boolean needPhoto = false;
                if(customerSetting != null){
                    String needPhotoTankLevel = customerSetting.getValue();
                    if(needPhotoTankLevel.equals("1")){
                        needPhoto = true;
                    }
                }
                if(needPhoto){
                    // Only the first unit of the sorted list goes to the photo screen, with the
                    // DEVICE_VALUE photo step and "FinishJob" as the other argument.
                    List<Unit> units = mJob.getUnitsToTakePhotoSortedById(getActivity());
                    if(units != null && !units.isEmpty()){
                        JobsActivity activity = (JobsActivity) getActivity();
                        PhotosManagementFragment fragment = new PhotosManagementFragment();
                        fragment = PhotosManagementFragment.newInstance(PhotoStep.DEVICE_VALUE, "FinishJob", units.get(0).getId());
                        activity.switchFragment(fragment);
                        return;
                    }
                }
                ((JobsActivity) getActivity()).switchFragment(new FinishJobFragment());
            }
        };

        this.buttonBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };

        this.unitClickListener = new UnitClickListener() {
            @Override
            public void onItemClick(Device device) {
                // Guards every link of the chain so SmsFragment always gets a non-null unit id.
                if(device == null || device.getUnit() == null || device.getUnit().getId() == null){
                    return;
                }
                ((JobsActivity) getActivity()).switchFragment(SmsFragment.newInstance(SmsViewTypeEnum.SETUP, device.getUnit().getId()));
            }
        };
    }

    /**
     * Stops at the first device whose unit fails SetupUtils.handleUnitSetup, called here with a
     * null holder so no row is touched. Devices without a unit are skipped, so a list made only of
     * such devices returns true.
     */
    private boolean areAllUnitsSetupCorrectly(List<Device> mDevices){
        for(Device device : mDevices) {
            Unit unit = device.getUnit();
            if (unit != null) {
                if (!SetupUtils.handleUnitSetup(mJob, unit, null, getActivity())){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_list_setup_units, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_obs){
            ((JobsActivity) getActivity()).switchFragment(new ObservationsFragment());
        }else {
            super.onOptionsItemSelected(item);
        }
        // Reports every item as handled, including those passed to super.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    private interface UnitClickListener {
        void onItemClick(Device device);
    }

    /**
     * Inner class, so binding and clicks read the fragment's mJob, getActivity() and
     * getResources() directly.
     */
    public class UnitsAdapter extends RecyclerView.Adapter<UnitsAdapter.DataObjectHolder> {

        private List<Device> mDevices;
        private UnitClickListener unitClickListener;

        private UnitsAdapter(List<Device> devices, UnitClickListener unitClickListener) {
            this.mDevices = devices;
            this.unitClickListener = unitClickListener;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_list_device_row, parent, false);
            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {
            // Guards an empty list, although getItemCount then reports no rows to bind.
            if (mDevices == null || mDevices.isEmpty()) {
                return;
            }
            Device device = mDevices.get(position);
            if (device == null || device.getUnit() == null) {
                return;
            }

            Unit unit = device.getUnit();

            Drawable deviceTypeDrawable = Utils.getDeviceTypeDrawable(device.getDeviceType(), getActivity());
            holder.unitImage.setImageDrawable(deviceTypeDrawable);

            // The arrow shows only when the unit type needs an SMS or a communication check and
            // the job is not REMOVE_TELEMETRY. This matches the test in DataObjectHolder.onClick,
            // so the arrow marks the rows that respond to taps.
            if (SetupUtils.UnitNeedsSendSmsOrValidateCommunication(mDevices.get(position).getUnit().getUnitType().getCode())) {
                if(!mJob.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString())){
                    Drawable arrowDrawable = Utils.getNextDrawable(getActivity(), ((JobsActivity) getActivity()).getThemeSelected());
                    holder.imageButtonArrow.setImageDrawable(arrowDrawable);
                    holder.imageButtonArrow.setVisibility(View.VISIBLE);
                }else {
                    holder.imageButtonArrow.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.imageButtonArrow.setVisibility(View.INVISIBLE);
            }

            holder.mHardwareId.setText(Utils.getHardwareIdLabel(device, getActivity()));

            // GONE rather than INVISIBLE, so a row without a SIM number takes no space for the
            // phone line.
            if (unit.getSimCard() != null && unit.getSimCard().getNumber() != null) {
                holder.mPhone.setVisibility(View.VISIBLE);
                String phoneNumber = unit.getSimCard().getNumber();
                holder.mPhone.setText(getResources().getString(R.string.device_list_phone, phoneNumber));
            } else {
                holder.mPhone.setVisibility(View.GONE);
            }

            String deviceType = Utils.getStringResourceByObject(getActivity(), device.getDeviceType());
            // When no string resource matches the device type, the label falls back to a text
            // built from the type's ERP reference.
            if (deviceType == null || deviceType.isEmpty()) {
                deviceType = getResources().getString(R.string.device_list_unknown_type, device.getDeviceType().getReferenceERP());
            }

            holder.mType.setText(deviceType);

            // Same setup check as areAllUnitsSetupCorrectly, but given the holder so it can act on
            // this row; its boolean result is ignored here.
            SetupUtils.handleUnitSetup(mJob, unit, holder, getActivity());

            setFadeAnimation(holder.itemView);
        }

        private void setFadeAnimation(View view) {
            // Fades from fully transparent to opaque over 2000 ms; because it starts on every
            // bind, recycled rows fade in again while scrolling.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(2000);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return mDevices != null ? mDevices.size() : 0;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            ImageView unitImage;
            ImageView imageError;
            ImageView imageButtonArrow;
            TextView mHardwareId;
            TextView mPhone;
            TextView mType;
            TextView messageError;

            private DataObjectHolder(View itemView) {
                super(itemView);
                unitImage = (ImageView) itemView.findViewById(R.id.imageDevice);
                imageError = (ImageView) itemView.findViewById(R.id.imageError);
                imageButtonArrow = (ImageView) itemView.findViewById(R.id.imageButtonEdit);
                mHardwareId = (TextView) itemView.findViewById(R.id.textHardwareId);
                mPhone = (TextView) itemView.findViewById(R.id.textViewPhone);
                mType = (TextView) itemView.findViewById(R.id.textViewDeviceType);
                messageError = (TextView) itemView.findViewById(R.id.textMessageError);
                // The whole row is the click target; this holder handles its own clicks.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The bounds check below also rejects a negative position, which a row that is no
                // longer laid out can report.
                final int position = getLayoutPosition();
                if (mDevices == null || mDevices.isEmpty()) {
                    return;
                }
                if (position < 0 || position >= mDevices.size()) {
                    return;
                }
                // Taps do nothing on REMOVE_TELEMETRY jobs. Unlike binding, this checks the
                // operation type and its code for null first.
                if(mJob.getFieldOperationType() != null && mJob.getFieldOperationType().getCode() != null){
                    if(mJob.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString())){
                        return;
                    }

                }
                // Only rows whose unit type needs an SMS or a communication check are passed to
                // the fragment's listener, which opens SmsFragment in SETUP mode.
                if (SetupUtils.UnitNeedsSendSmsOrValidateCommunication(mDevices.get(position).getUnit().getUnitType().getCode())) {
                    unitClickListener.onItemClick(mDevices.get(position));
                }
            }

        }
    }
}
