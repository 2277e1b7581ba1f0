/*
 * Lists the devices of every unit on the current job's site as one job step. It checks that each
 * unit has exactly one unit extension device and that every device's data passes validation, and
 * only then enables the Next button. onCreateView gathers the views, builds the click listeners,
 * reads the job from JobsActivity and calls fillListView. fillListView normalizes SIM numbers,
 * flattens and orders the devices, and installs DevicesAdapter, which re-runs the per-device check
 * while binding each row and can switch Next off again. Next, the add image, row clicks and the
 * menu replace this fragment through JobsActivity.switchFragment, while Back goes back.
 */
package pt.isa.lynx.fragments.job.step2;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.common.ObservationsFragment;
import pt.isa.lynx.fragments.job.step3.SensorsListFragment;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.SimCard;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.UnitType;
import pt.isa.lynx.utils.DividerItemDecoration;
import pt.isa.lynx.utils.Utils;

/**
 * Holds state shared across methods: buttonNext is enabled or disabled both by fillListView and by
 * the inner adapter, and mJob is read by the Next listener and by the SIM duplicate check, so both
 * must be set before those run.
 */
public class DevicesListFragment extends BaseJobFragment {
    public static final String TAG = "DevicesList";

    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    private View.OnClickListener buttonNextClickListener;
    private View.OnClickListener buttonBackClickListener;

    private LinearLayout linearMessageError;
    private TextView textMessageError;
    private LinearLayout linearAddDevice;
    private ImageView imageAddDevice;
    private View.OnClickListener imageAddDeviceClickListener;

    private RecyclerView mDevicesListView;
    /**
     * Left null by fillListView when there are no devices; onCreateOptionsMenu reads that to
     * decide whether to hide the add-device action.
     */
    private RecyclerView.Adapter mAdapter;
    private DeviceClickListener deviceClickListener;

    private ProgressBar progressBar;
    private FieldOperation mJob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.device_list_title));

        View rootView = inflater.inflate(R.layout.fragment_devices_list, container, false);

        // Must run before the setOnClickListener calls below; otherwise the listener fields are
        // still null and the buttons, the add image and the rows would get no handlers.
        registerListeners();

        loadFooterFragment(R.layout.footer_job_progress);

        // The progress bar and the Next and Back buttons are found through the activity's view
        // hierarchy rather than rootView, which is why they are looked up after the footer layout
        // is loaded.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        progressBar.setProgress(30);
        progressBar.startAnimation(fadeIn);

        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(buttonNextClickListener);

        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonBackClickListener);

        linearMessageError = (LinearLayout) rootView.findViewById(R.id.linearMessageError);
        textMessageError = (TextView) rootView.findViewById(R.id.textMessageError);

        linearAddDevice = (LinearLayout) rootView.findViewById(R.id.linearAddDevice);
        imageAddDevice = (ImageView) rootView.findViewById(R.id.imageAddDevice);
        imageAddDevice.setOnClickListener(imageAddDeviceClickListener);

        mDevicesListView = (RecyclerView) rootView.findViewById(R.id.listDevices);
        mDevicesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDevicesListView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // buttonNext has to be assigned before fillListView runs, because fillListView disables it
        // first thing.
        mJob = ((JobsActivity) getActivity()).getJob();

        fillListView(mJob);

        return rootView;
    }

    private void fillListView(FieldOperation job) {
        // Resetting the adapter and disabling Next up front means every early exit below (no job,
        // no site, no units, no devices, a failed check) leaves Next off and the add-device menu
        // entry hidden.
        mAdapter = null;
        buttonNext.setEnabled(false);

        if (job != null && job.getSite() != null) {
            List<Unit> units = mJob.getSite().getUnits();
            if (units != null && !units.isEmpty()) {
                List<Device> devices = new ArrayList<>();

                for (Unit unit : units) {
                    // Runs for each unit before any validation, so the duplicate SIM check and the
                    // phone label on the rows both see the normalized number.
                    FixUnitSimCardNumber(unit);

                    List<Device> devicesUnit = unit.getDevices();
                    if (devicesUnit != null && !devicesUnit.isEmpty()) {
                        for (Device device : devicesUnit) {
                            devices.add(device);
                        }
                    }
                }

                // With at least one device, the list replaces the add-device panel; Next is
                // enabled only when no unit lacks or doubles its extension and
                // allDevicesHaveValidData also passes.
                if (!devices.isEmpty()) {
                    sortDevicesList(devices);

                    mAdapter = new DevicesAdapter(devices, deviceClickListener);
                    mDevicesListView.setAdapter(mAdapter);

                    linearAddDevice.setVisibility(View.GONE);
                    mDevicesListView.setVisibility(View.VISIBLE);

                    // An empty string means each unit has exactly one extension; otherwise the
                    // newline-joined messages are shown in the error panel and Next stays
                    // disabled.
                    String message = allUnitsHaveUnitExtension(units);
                    if (!message.isEmpty()) {
                        textMessageError.setText(message);
                        linearMessageError.setVisibility(View.VISIBLE);
                    } else {
                        if (allDevicesHaveValidData(units)) {
                            buttonNext.setEnabled(true);
                        }
                    }
                } else {
                    // No devices at all across the units: show the add-device panel instead of an
                    // empty list.
                    linearAddDevice.setVisibility(View.VISIBLE);
                    mDevicesListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rewrites a SIM number that begins with "00" into "+" form and persists it with save(), e.g.
     * "00123456" becomes "+123456"; null SIMs, null numbers and other numbers are left untouched.
     * replaceFirst only replaces the leading pair because startsWith guarantees the first "00" is
     * at the start.
     */
    private void FixUnitSimCardNumber(Unit unit) {
        if (unit == null) {
            return;
        }

        SimCard simCard = unit.getSimCard();
        if (simCard != null && simCard.getNumber() != null) {
            String number = simCard.getNumber();

            if (number.startsWith("00")) {
                simCard.setNumber(number.replaceFirst("00", "+"));
                simCard.save();
            }
        }
    }

    /**
     * Reorders list in place so each unit extension is directly followed by the other devices of
     * its unit. The first pass pushes extensions to the front of devicesUnit in reverse order,
     * with other devices behind them in input order. For [A(unit 1), E1(ext, unit 1), B(unit 2),
     * E2(ext, unit 2)], devicesUnit is [E2, E1, A, B] and the result is [E2, B, E1, A]. Since each
     * device is inserted right after its extension, two devices of one unit end up reversed.
     */
    private void sortDevicesList(List<Device> list) {
        List<Device> devicesUnit = new ArrayList<>();

        for (Device device : list) {
            if (device.isUnitExtension()) {
                devicesUnit.add(0, device);
            } else {
                devicesUnit.add(device);
            }
        }

        list.clear();

        boolean isAdded;
        // Second pass copies extensions in devicesUnit order and inserts each other device right
        // after the extension whose unit id matches; a device with no unit, or whose unit has no
        // extension, is skipped here.
        for (int i = 0; i < devicesUnit.size(); i++) {
            if (!devicesUnit.get(i).isUnitExtension()) {
                for (int j = 0; j < devicesUnit.size(); j++) {
                    if (devicesUnit.get(j).isUnitExtension() &&
                        devicesUnit.get(j).getUnit() != null && devicesUnit.get(i).getUnit() != null &&
                                devicesUnit.get(j).getUnit().getId().equals(devicesUnit.get(i).getUnit().getId())) {
                        // Because every extension precedes the other devices in devicesUnit,
                        // list already holds all extensions when this runs. The extension is
                        // looked up in list, since its position there shifts as devices are added.
                        list.add(list.indexOf(devicesUnit.get(j)) + 1, devicesUnit.get(i));

                        break;
                    }
                }
            } else {
                list.add(devicesUnit.get(i));
            }
        }

        // A size difference means some devices were skipped above; they are appended at the end,
        // matched by id so nothing already placed is added twice.
        if (devicesUnit.size() != list.size()) {
            for (Device device : devicesUnit) {
                isAdded = false;
                for (Device deviceList : list) {
                    if (deviceList.getId().equals(device.getId())) {
                        isAdded = true;
                        break;
                    }
                }

                if (!isAdded) {
                    list.add(device);
                }
            }
        }
    }

    // Register all events
    private void registerListeners() {
        buttonNextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Units without a hardware id take the one of their unit extension device
                for (Unit unit : mJob.getSite().getUnits()) {
                    // An empty hardware id counts as missing just like null; the unit is saved so
                    // the copied id is persisted before the sensors step opens.
                    if (unit.getHardwareId() == null || unit.getHardwareId().isEmpty()) {
                        unit.setHardwareId(unit.getDeviceWithUnitExtension().getHardwareId());
                        unit.save();
                    }
                }

                ((JobsActivity) getActivity()).switchFragment(new SensorsListFragment());
            }
        };

        // Back delegates to the activity's own back handling instead of switching to a specific
        // fragment.
        buttonBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };

        // The add-device image in the empty panel and the add-device menu action both open
        // AddDeviceFragment.
        imageAddDeviceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobsActivity) getActivity()).switchFragment(new AddDeviceFragment());
            }
        };

        // Row clicks open EditDeviceFragment for the device's id; a null device or one with a null
        // id is ignored.
        deviceClickListener = new DeviceClickListener() {
            @Override
            public void onItemClick(Device device) {
                if (device != null && device.getId() != null) {
                    JobsActivity jobsActivity = (JobsActivity) getActivity();
                    new EditDeviceFragment();
                    jobsActivity.switchFragment(EditDeviceFragment.newInstance(device.getId()));
                }
            }
        };
    }

    // Verify that every unit has exactly one unit extension
    private String allUnitsHaveUnitExtension(List<Unit> units) {
        // Builds one message line per unit that has no extension device or more than one, each
        // formatted with the unit's hardware id; two bad units give two lines joined by "\n". An
        // empty result means the check passed.
        String message = "";

        for (Unit unit : units) {
            List<Device> devicesWithUnitExtension = unit.getDevicesWithUnitExtension();
            if (devicesWithUnitExtension != null && !devicesWithUnitExtension.isEmpty()) {
                if (devicesWithUnitExtension.size() > 1) {
                    // The separator is added only before the second and later messages, so the
                    // result never starts with a newline.
                    if (!message.isEmpty()) {
                        message += "\n";
                    }

                    message += getString(R.string.device_list_unit_many_unit_extension, unit.getHardwareId());
                }
            } else {
                if (!message.isEmpty()) {
                    message += "\n";
                }

                message += getString(R.string.device_list_unit_without_unit_extension, unit.getHardwareId());
            }
        }

        return message;
    }

    // Verify if all devices have valid data
    private boolean allDevicesHaveValidData(List<Unit> units) {
        // Returns false for a null or empty unit list and false as soon as one device gets a
        // non-empty message from isDataDeviceValid; true only when every device of every unit
        // passes.
        boolean allDataValid = false;

        if (units != null && !units.isEmpty()) {
            allDataValid = true;

            for (Unit unit : units) {
                List<Device> devices = unit.getDevices();
                for (Device device : devices) {
                    String message = isDataDeviceValid(device);
                    if (message != null && !message.isEmpty()) {
                        return false;
                    }
                }
            }
        }

        return allDataValid;
    }

    // Verify if device data is valid
    private String isDataDeviceValid(Device device) {
        // Returns an empty string for a valid device, or the message of the first failing check,
        // in this order: device and unit present, device type present, hardware id accepted by
        // Utils.isHardwareIdValid for that type, the unit's type code listed among the unit types
        // found for the device type, and, for extension types only, the SIM rules below. Other
        // devices are valid once the unit type check passes.
        String message = "";

        if (device == null || device.getUnit() == null) {
            message = getString(R.string.device_list_devices_invalid_data);

            return message;
        } else {
            DeviceType deviceType = device.getDeviceType();
            if (deviceType == null) {
                message = getString(R.string.device_list_devices_invalid_data);
            } else {
                String hardwareId = device.getHardwareId();
                if (!Utils.isHardwareIdValid(deviceType, hardwareId)) {
                    message = getString(R.string.device_list_devices_invalid_data);
                } else {
                    // The unit type is matched by code, not by object identity, against the types
                    // returned for this device type.
                    List<UnitType> unitTypes = UnitType.findUnitTypesByDeviceType(deviceType);

                    if (device.getUnit().getUnitType() == null || unitTypes == null || unitTypes.isEmpty()) {
                        message = getString(R.string.error_hierarchy_not_found);
                    } else {
                        boolean isUnitTypeValidInUnitTypes = false;
                        for (UnitType unitType : unitTypes) {
                            if (unitType.getCode().equals(device.getUnit().getUnitType().getCode())) {
                                isUnitTypeValidInUnitTypes = true;
                                break;
                            }
                        }

                        if (!isUnitTypeValidInUnitTypes) {
                            message = getString(R.string.error_hierarchy_not_found);
                        } else {
                            if (device.getDeviceType().isUnitExtension()) {
                                // An extension whose unit has a non-empty SIM number fails only
                                // when Utils.simCardAlreadyUsedByAnotherUnit reports the number as
                                // taken; that call reads mJob's api id and user id.
                                if (device.getUnit().getSimCard() != null && device.getUnit().getSimCard().getNumber() != null &&
                                        !device.getUnit().getSimCard().getNumber().isEmpty()) {
                                    // The first element of the returned result means the number
                                    // is in use by another unit.
                                    if (Utils.simCardAlreadyUsedByAnotherUnit(device.getUnit(), device.getUnit().getSimCard().getNumber(), mJob.getApiId(), mJob.getUser().getId(), null).getX()) {
                                        message = getString(R.string.device_list_error_phone_number_duplicated);
                                    }
                                } else {
                                    // Without a SIM number, the extension is invalid when its unit
                                    // type supports SMS communication, gets a separate message
                                    // when that support is unknown (null), and is valid when SMS
                                    // is not supported.
                                    Boolean isSmsCommunicationSupported = device.getUnit().getUnitType().supportsSmsCommunicationType();

                                    if (isSmsCommunicationSupported == null) {
                                        message = getString(R.string.device_list_error_cannot_load_communication_type);
                                    } else {
                                        if (isSmsCommunicationSupported) {
                                            message = getString(R.string.device_list_devices_invalid_data);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return message;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_devices_list, menu);
        // Hidden when there is no adapter or no rows, since the add-device panel shown by
        // fillListView already offers adding in that case.
        if (mAdapter == null || mAdapter.getItemCount() < 1) {
            MenuItem menuItem = menu.findItem(R.id.action_add_device);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including items handed to the superclass in the default branch.
        switch (item.getItemId()) {
            case R.id.action_add_device:
                JobsActivity jobsActivity = (JobsActivity) getActivity();
                jobsActivity.switchFragment(new AddDeviceFragment());
                break;
            case R.id.action_obs:
                jobsActivity = (JobsActivity) getActivity();
                jobsActivity.switchFragment(new ObservationsFragment());
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        // Same value as TAG.
        return "DevicesList";
    }


    /**
     * Renders one row per device from the list ordered by sortDevicesList, keeping that list by
     * reference, and forwards row clicks to the given DeviceClickListener.
     */
    private class DevicesAdapter extends
            RecyclerView.Adapter<DevicesAdapter.DataObjectHolder> {
        private List<Device> mDevices;
        private DeviceClickListener deviceClickListener;

        /**
         * Holder responsible for reusing the views in the list of devices
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            LinearLayout linearMain;
            ImageView deviceImage;
            ImageView imageError;
            ImageView imageButtonEdit;
            TextView mHardwareId;
            TextView mPhone;
            TextView mType;
            TextView messageError;
            /**
             * Original padding of linearMain, captured once so extension rows can restore it after
             * a recycled holder was indented as a plain device row.
             */
            int defaultPaddingLeft, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom;

            public DataObjectHolder(View itemView) {
                super(itemView);

                this.linearMain = (LinearLayout) itemView.findViewById(R.id.linearMain);
                this.defaultPaddingLeft = this.linearMain.getPaddingLeft();
                this.defaultPaddingTop = this.linearMain.getPaddingTop();
                this.defaultPaddingRight = this.linearMain.getPaddingRight();
                this.defaultPaddingBottom = this.linearMain.getPaddingBottom();
                this.deviceImage = (ImageView) itemView.findViewById(R.id.imageDevice);
                this.imageError = (ImageView) itemView.findViewById(R.id.imageError);
                this.imageButtonEdit = (ImageView) itemView.findViewById(R.id.imageButtonEdit);
                this.mHardwareId = (TextView) itemView.findViewById(R.id.textHardwareId);
                this.mPhone = (TextView) itemView.findViewById(R.id.textViewPhone);
                this.mType = (TextView) itemView.findViewById(R.id.textViewDeviceType);
                this.messageError = (TextView) itemView.findViewById(R.id.textMessageError);

                // Set onClick listener
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is bounds-checked against mDevices before use, since
                // getLayoutPosition can return NO_POSITION (-1) during layout changes.
                int pos = this.getLayoutPosition();

                if (mDevices != null && !mDevices.isEmpty() && pos >= 0 && pos < mDevices.size()) {
                    deviceClickListener.onItemClick(mDevices.get(pos));
                }
            }
        }

        public DevicesAdapter(List<Device> devices, DeviceClickListener deviceClickListener) {
            this.mDevices = devices;
            this.deviceClickListener = deviceClickListener;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate layout row
            LayoutInflater inflater = LayoutInflater.from(
                    parent.getContext());

            View view = inflater.inflate(R.layout.fragment_list_device_row, parent, false);

            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {
            // Visible parts are set on every bind because holders are recycled: the phone line is
            // hidden first and shown again only for an extension whose unit has a SIM number.
            if (mDevices != null && !mDevices.isEmpty()) {
                Device device = mDevices.get(position);
                if (device != null) {
                    // Select image
                    holder.deviceImage.setImageDrawable(Utils.getDeviceTypeDrawable(device.getDeviceType(), getActivity()));
                    // The edit icon depends on the theme currently selected in JobsActivity.
                    holder.imageButtonEdit.setImageDrawable(Utils.getEditDrawable(getActivity(), ((JobsActivity) getActivity()).getThemeSelected()));
                    holder.mHardwareId.setText(Utils.getHardwareIdLabel(device, getActivity()));
                    holder.mPhone.setVisibility(View.GONE);

                    if (device.getDeviceType() != null) {
                        String type = "";

                        if (device.getDeviceType().isUnitExtension()) {
                            holder.linearMain.setPadding(holder.defaultPaddingLeft, holder.defaultPaddingTop, holder.defaultPaddingRight, holder.defaultPaddingBottom);
                            if (device.getUnit() != null && device.getUnit().getSimCard() != null && device.getUnit().getSimCard().getNumber() != null) {
                                holder.mPhone.setVisibility(View.VISIBLE);

                                String number = device.getUnit().getSimCard().getNumber();
                                String phone = getResources().getString(R.string.device_list_phone, number);
                                holder.mPhone.setText(phone);
                            }
                        } else {
                            // Plain devices are indented by 20 dp converted to pixels and rounded:
                            // at density 2.0 that is 40.5, truncated to 40 px; top and bottom come
                            // from the row dimens and the right padding is 0.
                            int paddingLeftBottom = (int) ((20 * getResources().getDisplayMetrics().density) + 0.5f);
                            holder.linearMain.setPadding(paddingLeftBottom, (int) getResources().getDimension(R.dimen.padding_between_rows_top), 0, (int) getResources().getDimension(R.dimen.padding_between_rows_bottom));
                        }

                        // Select text
                        type = Utils.getStringResourceByObject(getActivity(), device.getDeviceType());

                        // When no string resource matches the device type, the row falls back to
                        // an unknown-type label built from GetReferenceERP.
                        if (type == null || type.isEmpty()) {
                            type = getResources().getString(R.string.device_list_unknown_type, device.GetReferenceERP());
                        }

                        holder.mType.setText(type);
                    }

                    // An empty message guarantees the device, its unit and its type are non-null,
                    // which the extension branch below relies on when it dereferences them.
                    String message = isDataDeviceValid(device);
                    if (message.isEmpty()) {
                        if (device.getDeviceType().isUnitExtension()) {
                            if (device.getUnit().getSimCard() == null) {
                                holder.imageError.setVisibility(View.GONE);
                            } else {
                                // A valid extension whose SIM number fails
                                // Utils.getNumberPhoneValidFormat gets a warning icon and
                                // warning-coloured text but leaves Next as it is.
                                if (Utils.getNumberPhoneValidFormat(getActivity(), device.getUnit().getSimCard().getNumber(), false) == null) {
                                    holder.imageError.setVisibility(View.VISIBLE);
                                    holder.imageError.setImageDrawable(Utils.getWarningDrawable(getActivity()));

                                    holder.messageError.setText(getResources().getString(R.string.device_list_warning_invalid_phone_number));
                                    holder.messageError.setTextColor(getResources().getColor(R.color.text_color_warning_message));
                                } else {
                                    holder.imageError.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            holder.imageError.setVisibility(View.GONE);
                        }
                    } else {
                        // Any row that fails validation disables Next, so binding can turn it off
                        // after fillListView enabled it.
                        holder.imageError.setVisibility(View.VISIBLE);
                        holder.imageError.setImageDrawable(Utils.getErrorDrawable(getActivity()));

                        holder.messageError.setText(message);
                        holder.messageError.setTextColor(getResources().getColor(R.color.text_color_error_message));

                        buttonNext.setEnabled(false);
                    }

                    setFadeAnimation(holder.itemView);
                }
            }
        }

        private void setFadeAnimation(View view) {
            // Each bind fades the row from transparent to opaque over 2000 ms, so a recycled row
            // replays the fade when rebound.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(2000);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            // Zero rows when the device list is null.
            return mDevices != null ? mDevices.size() : 0;
        }
    }

    /**
     * Callback from a row click to the fragment, receiving the device at the clicked position.
     */
    private interface DeviceClickListener {
        void onItemClick(Device device);
    }
}
