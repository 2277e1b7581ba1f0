/*
 * Builds and saves an identified reason for the current job by letting the user pick a reason and,
 * when that reason calls for them, a measurement point, a unit and a device from the job's site.
 * onCreateView reads the job from JobsActivity, binds the four buttons and their single-choice
 * dialogs, then loadData fills the pick lists, pre-selects lists holding exactly one entry and
 * refreshes the save item. Choosing a reason reruns the automatic selection of the other three,
 * which shows, fills or clears their buttons. Each dialog callback updates a selected index, a
 * selected object and the shared mIdentifiedReason together, and the save menu item is visible
 * only while isDataValid accepts that model.
 */
package pt.isa.lynx.fragments.job.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.FieldOperationStatusEnum;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationReason;
import pt.isa.lynx.localstorage.models.FieldOperationStatus;
import pt.isa.lynx.localstorage.models.FieldOperationsIdentifiedReasons;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.utils.ViewUtils;

public class FieldOperationIdentifiedReasonsSelection extends BaseJobFragment {

    /**
     * Returned by getFragmentName.
     */
    public static final String FRAGMENTNAME = "FieldOperationIdentifiedReasonsSelection";
    /**
     * Model filled by every selection and written by saveIdentifiedReason; it stays null when
     * loadData returns before creating it.
     */
    private FieldOperationsIdentifiedReasons mIdentifiedReason;
    /**
     * Null until onCreateOptionsMenu runs, so earlier calls to handleSaveButtonValidations do
     * nothing.
     */
    private MenuItem saveButton;
    /**
     * Job taken from JobsActivity; its site supplies the measurement points, units and devices.
     */
    private FieldOperation mJob;

    // Fields to save
    private FieldOperationReason reasonSelected;
    /**
     * Mirrors the model's measurement point; cleared by resetMpData.
     */
    private MeasurementPoint measurementPointSelected;
    private Unit unitSelected;
    private Device deviceSelected;


    // Reasons in string array
    private String[] mReasonsItems;
    /**
     * Holds the shown reasons in the same order as mReasonsItems, so a dialog index picks the
     * matching object.
     */
    private List<FieldOperationReason> mReasons = new ArrayList<>();
    /**
     * Passed to the dialog as its preselected row; -1 shows no row checked.
     */
    private int selectedIndexReason = -1;

    // Measurement Points in string array
    private String[] mmPointsItems;
    /**
     * Sorted by description, index-aligned with mmPointsItems.
     */
    private List<MeasurementPoint> mMeasurementPoints = new ArrayList<>();
    private int selectedIndexMPoint = -1;

    // Units in string array
    private String[] mUnitsItems;
    /**
     * Sorted by hardware id, index-aligned with mUnitsItems.
     */
    private List<Unit> mUnits = new ArrayList<>();
    private int selectedIndexUnit = -1;

    // Devices in string array
    private String[] mDevicesItems;
    /**
     * Devices of all site units, minus unit extensions, index-aligned with mDevicesItems.
     */
    private List<Device> mDevices = new ArrayList<>();
    private int selectedIndexDevice = -1;

    // Selection buttons
    private BootstrapButton btnReason;
    private BootstrapButton btnMeasurementPoint;
    private BootstrapButton btnUnit;
    private BootstrapButton btnDevice;

    // region Fragment related
    public FieldOperationIdentifiedReasonsSelection() {
    }

    /**
     * Stores the status's string form in the arguments; loadData later resolves it with
     * FieldOperationStatus.findByCode, so the text must match a stored status code.
     */
    public static FieldOperationIdentifiedReasonsSelection newInstance(FieldOperationStatusEnum fieldOperationStatusEnum) {
        FieldOperationIdentifiedReasonsSelection fragment = new FieldOperationIdentifiedReasonsSelection();
        Bundle args = new Bundle();
        args.putString(BundleKey.FIELD_OPERATION_STATUS.toString(), fieldOperationStatusEnum.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.identified_reason_title));

        // The cast assumes the host is a JobsActivity.
        mJob = ((JobsActivity) getActivity()).getJob();

        // Without a job or site there is nothing to pick from, so the fragment removes itself and
        // returns no view.
        if (mJob == null || mJob.getSite() == null) {
            getFragmentManager().popBackStack();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_identified_reasons, container, false);

        btnReason = (BootstrapButton) view.findViewById(R.id.buttonReasonSelection);

        btnMeasurementPoint = (BootstrapButton) view.findViewById(R.id.buttonMPointSelection);

        btnUnit = (BootstrapButton) view.findViewById(R.id.buttonUnitSelection);

        btnDevice = (BootstrapButton) view.findViewById(R.id.buttonDeviceSelection);

        // These start hidden; the load methods and automatic selection decide later whether each
        // one is shown.
        btnMeasurementPoint.setVisibility(View.INVISIBLE);
        btnUnit.setVisibility(View.INVISIBLE);
        btnDevice.setVisibility(View.INVISIBLE);

        // Listeners must exist before loadData, because the reason button is clicked right after
        // loading.
        registerListeners();

        // Runs after the buttons are bound, since the load and reset methods set their text,
        // visibility and enabled state.
        loadData();

        // Opens the reason dialog at once when any reason is offered, even when a single reason
        // was already pre-selected.
        if (mReasons != null && !mReasons.isEmpty()) {
            btnReason.performClick();
        }

        return view;
    }

    // region register listeners
    private void registerListeners() {
        btnReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.identified_reason_alert_select_reason_title))
                        .items(mReasonsItems)
                        .itemsCallbackSingleChoice(selectedIndexReason, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Guards against an index beyond the list; the text array and the
                                // object list share indexes, so one check covers both.
                                if (mReasons != null && !mReasons.isEmpty() && (mReasons.size() - 1) >= which) {
                                    selectedIndexReason = which;
                                    btnReason.setText(mReasonsItems[which]);
                                    reasonSelected = mReasons.get(selectedIndexReason);
                                    // Changing the reason can change what else is required, so the
                                    // three dependent selections are recomputed below.
                                    mIdentifiedReason.setFieldOperationReason(reasonSelected);

                                    ViewUtils.removeWarningIconButton(btnReason);
                                    // For a reason that needs a measurement point this fills a
                                    // sole point or leaves the current choice; otherwise it clears
                                    // and hides the point.
                                    ChooseAutomaticallyMeasurementPoint();
                                    ChooseAutomaticallyUnit();
                                    ChooseAutomaticallyDevice();
                                }

                                // Runs even when the guard failed, so the save item always matches
                                // the current model.
                                handleSaveButtonValidations();
                                // Returning true lets the dialog accept the checked row.
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnMeasurementPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.identified_reason_alert_select_measurement_point_title))
                        .items(mmPointsItems)
                        .itemsCallbackSingleChoice(selectedIndexMPoint, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Same bounds check as the reason dialog, applied to the
                                // measurement point list.
                                if (mMeasurementPoints != null && !mMeasurementPoints.isEmpty() && (mMeasurementPoints.size() - 1) >= which) {
                                    selectedIndexMPoint = which;
                                    btnMeasurementPoint.setText(mmPointsItems[selectedIndexMPoint]);
                                    measurementPointSelected = mMeasurementPoints.get(selectedIndexMPoint);
                                    mIdentifiedReason.setMeasurementPoint(measurementPointSelected);
                                    ViewUtils.removeWarningIconButton(btnMeasurementPoint);
                                }

                                // A new point can complete a reason that needs one, making the
                                // save item visible.
                                handleSaveButtonValidations();
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.identified_reason_alert_select_unit_title))
                        .items(mUnitsItems)
                        .itemsCallbackSingleChoice(selectedIndexUnit, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Same bounds check, applied to the unit list.
                                if (mUnits != null && !mUnits.isEmpty() && (mUnits.size() - 1) >= which) {
                                    selectedIndexUnit = which;
                                    btnUnit.setText(mUnitsItems[selectedIndexUnit]);
                                    unitSelected = mUnits.get(selectedIndexUnit);
                                    mIdentifiedReason.setUnit(unitSelected);
                                    ViewUtils.removeWarningIconButton(btnUnit);
                                }

                                handleSaveButtonValidations();
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.identified_reason_alert_select_device_title))
                        .items(mDevicesItems)
                        .itemsCallbackSingleChoice(selectedIndexDevice, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Same bounds check, applied to the device list.
                                if (mDevices != null && !mDevices.isEmpty() && (mDevices.size() - 1) >= which) {
                                    selectedIndexDevice = which;
                                    btnDevice.setText(mDevicesItems[selectedIndexDevice]);
                                    deviceSelected = mDevices.get(selectedIndexDevice);
                                    mIdentifiedReason.setDevice(deviceSelected);
                                    ViewUtils.removeWarningIconButton(btnDevice);
                                }

                                handleSaveButtonValidations();
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.dialog_back_button))
                        .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

    }
    // endregion

    // region initial load
    private void loadData() {
        // Without arguments no status is known, so no lists or model are built.
        if (getArguments() == null) {
            return;
        }

        FieldOperationStatus fieldOperationStatus = FieldOperationStatus.findByCode(getArguments().getString(BundleKey.FIELD_OPERATION_STATUS.toString()));

        // An unknown status code leaves the model null and the reason list empty.
        if (fieldOperationStatus == null) {
            return;
        }

        // Created fresh here before any automatic selection writes into it.
        mIdentifiedReason = new FieldOperationsIdentifiedReasons();

        // Points, units and devices load first because loadReasons hides reasons whose required
        // point or unit list is empty.
        loadMeasurementPoints();

        loadUnits();

        loadDevices();

        // Reasons depend on the status passed through the arguments.
        loadReasons(fieldOperationStatus);

        // If there is only one element to choose, choose it automatically
        ChooseAutomaticallyReason();
        // These only act when the automatic reason choice above set reasonSelected; otherwise they
        // reset and hide their buttons.
        ChooseAutomaticallyMeasurementPoint();
        ChooseAutomaticallyUnit();
        ChooseAutomaticallyDevice();

        // Usually a no-op here because the menu is not yet created; onCreateOptionsMenu repeats
        // the check.
        handleSaveButtonValidations();
    }

    /**
     * Sorts the allowed reasons by their localized label and keeps only those the site can
     * satisfy, appending each to both mReasons and the label list in the same step.
     */
    private void loadReasons(FieldOperationStatus fieldOperationStatus) {
        List<String> mReasonsStr = new ArrayList<>();
        List<FieldOperationReason> possibleReasons = GetPossibleFieldOperationReasons(fieldOperationStatus);
        if (possibleReasons != null && !possibleReasons.isEmpty()) {
            // Device presence is not tested; a reason needing a unit is kept only when the site
            // has units.
            boolean hasUnits = mUnits != null && !mUnits.isEmpty();
            boolean hasMeasurementPoints = mMeasurementPoints != null && !mMeasurementPoints.isEmpty();

            // Sorting by the resource text makes the dialog order follow the user's language.
            Collections.sort(possibleReasons, new Comparator<FieldOperationReason>() {
                @Override
                public int compare(FieldOperationReason lhs, FieldOperationReason rhs) {

                    return (Utils.getStringResourceByObject(getActivity(), lhs)).compareTo(Utils.getStringResourceByObject(getActivity(), rhs));
                }
            });

            // Based on site configuration remove certain reasons
            for (FieldOperationReason reason : possibleReasons) {
                // Example: a site with units but no measurement points drops a reason marked for
                // measurement points, keeps one marked only for units and keeps one marked for
                // neither.
                if (reason.isToUseInUnit() && reason.isToUseInMeasurementPoint() && !hasMeasurementPoints && !hasUnits) {
                    continue;
                }
                else if (reason.isToUseInMeasurementPoint() && !hasMeasurementPoints) {
                    continue;
                }
                else if (reason.isToUseInUnit() && !hasUnits){
                    continue;
                }

                mReasonsStr.add(Utils.getStringResourceByObject(getActivity(), reason));

                mReasons.add(reason);
            }
        }

        // Converted to an array because the dialog builder takes the items as strings.
        mReasonsItems = mReasonsStr.toArray(new String[mReasonsStr.size()]);
    }

    /**
     * Returns the status's reasons unchanged, except when cancelling an installation job, where
     * reasons whose code appears in the BuildConfig list are left out.
     */
    private List<FieldOperationReason> GetPossibleFieldOperationReasons(FieldOperationStatus fieldOperationStatus) {
        List<FieldOperationReason> reasons = fieldOperationStatus.getFieldOperationReasons();
        // Compares against the network-side CANCEL name, so the stored status code must equal that
        // text.
        if (fieldOperationStatus.getCode().equals(pt.isa.lynx.network.enums.FieldOperationStatus.CANCEL.toString())) {
            if (mJob.getFieldOperationType().getCode().equals(FieldOperationType.INSTALLATION.toString())) {

                List<FieldOperationReason> reasons_temp = new ArrayList<>();

                boolean flagAddReason;

                // Build-time list of reason codes that are not offered for a cancelled
                // installation.
                String[] listReasons = BuildConfig.REASONS_TO_BE_REMOVED_WHEN_CANCEL_A_INSTALLATION;

                // Example: reasons with codes A, B and C and a list holding B give a new list with
                // A and C, keeping the original order.
                for (int i = 0; i < reasons.size(); i++) {
                    flagAddReason = true;
                    for (int x = 0; x < listReasons.length; x++) {
                        if (reasons.get(i).getCode().equals(listReasons[x])) {
                            flagAddReason = false;
                            break;
                        }
                    }
                    if (flagAddReason) {
                        reasons_temp.add(reasons.get(i));
                    }
                }

                return reasons_temp;
            }
        }
        return reasons;
    }

    /**
     * Loads the site's measurement points, sorts them by description and builds matching labels;
     * the button is visible only when points exist.
     */
    private void loadMeasurementPoints() {
        List<String> mMeasurementPointsStr = new ArrayList<>();

        mMeasurementPoints = mJob.getSite().getMeasurementPoints();
        if (mMeasurementPoints != null && !mMeasurementPoints.isEmpty()) {
            Collections.sort(mMeasurementPoints, new Comparator<MeasurementPoint>() {
                @Override
                public int compare(MeasurementPoint lhs, MeasurementPoint rhs) {

                    // Assumes every point has a description; a null one would throw here.
                    return lhs.getDescription().compareTo(rhs.getDescription());
                }
            });

            for (MeasurementPoint measurementPoint : mMeasurementPoints) {
                mMeasurementPointsStr.add(measurementPoint.getDescription());
            }

            btnMeasurementPoint.setVisibility(View.VISIBLE);
        } else {
            btnMeasurementPoint.setVisibility(View.INVISIBLE);
        }

        mmPointsItems = mMeasurementPointsStr.toArray(new String[mMeasurementPointsStr.size()]);
        // With a single entry there is nothing to choose, since automatic selection fills it, so
        // the button is enabled only for two or more.
        btnMeasurementPoint.setEnabled(mmPointsItems.length > 1);
    }

    /**
     * Copies the site's units into a new list before sorting, so the site's own list order is not
     * changed.
     */
    private void loadUnits() {
        mUnits = new ArrayList<>();

        List<Unit> units = mJob.getSite().getUnits();
        if (units != null && !units.isEmpty()) {
            for (Unit unit : units) {
                mUnits.add(unit);
            }
        }

        List<String> mUnitsStr = new ArrayList<String>();

        if (mUnits != null && !mUnits.isEmpty()) {
            Collections.sort(mUnits, new Comparator<Unit>() {
                @Override
                public int compare(Unit lhs, Unit rhs) {

                    // Units are ordered and labelled by hardware id.
                    return lhs.getHardwareId().compareTo(rhs.getHardwareId());
                }
            });

            for (Unit unit : mUnits) {
                mUnitsStr.add(unit.getHardwareId());
            }
            btnUnit.setVisibility(View.VISIBLE);
        } else {
            btnUnit.setVisibility(View.INVISIBLE);
        }

        mUnitsItems = mUnitsStr.toArray(new String[mUnitsStr.size()]);
        // Same rule as measurement points: clickable only with more than one unit.
        btnUnit.setEnabled(mUnitsItems.length > 1);
    }

    /**
     * Gathers devices from every unit of the site, skipping those flagged as unit extensions, then
     * sorts them by hardware id.
     */
    private void loadDevices() {
        mDevices = new ArrayList<>();

        List<Unit> units = mJob.getSite().getUnits();
        if (units != null && !units.isEmpty()) {

            for (Unit unit : units) {
                List<Device> devices = unit.getDevices();

                if (devices != null && !devices.isEmpty()) {
                    for (Device device : devices) {
                        // Unit extension devices are never offered as a choice.
                        if (!device.isUnitExtension()) {
                            mDevices.add(device);
                        }
                    }
                }
            }

        }

        List<String> mDevicesStr = new ArrayList<String>();

        if (mDevices != null && !mDevices.isEmpty()) {
            Collections.sort(mDevices, new Comparator<Device>() {
                @Override
                public int compare(Device lhs, Device rhs) {

                    return lhs.getHardwareId().compareTo(rhs.getHardwareId());
                }
            });

            for (Device device : mDevices) {
                mDevicesStr.add(device.getHardwareId());
            }
            btnDevice.setVisibility(View.VISIBLE);
        } else {
            btnDevice.setVisibility(View.INVISIBLE);
        }

        mDevicesItems = mDevicesStr.toArray(new String[mDevicesStr.size()]);
        // Same rule again: clickable only with more than one device.
        btnDevice.setEnabled(mDevicesItems.length > 1);
    }
    // endregion

    // region choose automatically for new objects
    private void ChooseAutomaticallyReason() {
        // Picks the reason only when exactly one is offered; with two or more the user must choose
        // in the dialog.
        if (mReasons.size() == 1) {
            reasonSelected = mReasons.get(0);
            selectedIndexReason = 0;
            ViewUtils.removeWarningIconButton(btnReason);
            btnReason.setText(mReasonsItems[selectedIndexReason]);
            mIdentifiedReason.setFieldOperationReason(reasonSelected);
        }
    }

    private void ChooseAutomaticallyMeasurementPoint() {
        // A measurement point is only relevant to reasons that require one; for any other reason
        // the choice is cleared and hidden.
        if (reasonSelected != null && reasonSelected.isToUseInMeasurementPoint()) {
            // No points exist, so the button is hidden and validation will reject this reason
            // until another is picked.
            if (mMeasurementPoints.size() == 0) {
                resetMpData();
                return;
            }
            // With two or more points the current selection is kept and the button is just shown.
            if (mMeasurementPoints.size() == 1) {
                measurementPointSelected = mMeasurementPoints.get(0);
                selectedIndexMPoint = 0;
                ViewUtils.removeWarningIconButton(btnMeasurementPoint);
                btnMeasurementPoint.setText(mMeasurementPoints.get(0).getDescription());
                mIdentifiedReason.setMeasurementPoint(measurementPointSelected);
            }
            btnMeasurementPoint.setVisibility(View.VISIBLE);
        } else {
            resetMpData();
        }
    }

    private void ChooseAutomaticallyUnit() {
        // Unit is needed only for reasons marked for units; otherwise it is cleared.
        if (reasonSelected != null && reasonSelected.isToUseInUnit()) {
            if (mUnits.size() == 0) {
                resetUnitData();
                return;
            }
            if (mUnits.size() == 1) {
                unitSelected = mUnits.get(0);
                selectedIndexUnit = 0;
                ViewUtils.removeWarningIconButton(btnUnit);
                btnUnit.setText(mUnits.get(0).getHardwareId());
                mIdentifiedReason.setUnit(unitSelected);
            }
            btnUnit.setVisibility(View.VISIBLE);
        } else {
            resetUnitData();
        }
    }

    /**
     * Devices follow the same unit flag as units, since validation accepts either a unit or a
     * device.
     */
    private void ChooseAutomaticallyDevice() {
        if (reasonSelected != null && reasonSelected.isToUseInUnit()) {
            // No devices on the site clears the device choice, leaving a unit as the only way to
            // satisfy the reason.
            if (mDevices.size() == 0) {
                resetDeviceData();
                return;
            }
            // A single device is chosen automatically, same as a single unit.
            if (mDevices.size() == 1) {
                deviceSelected = mDevices.get(0);
                selectedIndexDevice = 0;
                ViewUtils.removeWarningIconButton(btnDevice);
                btnDevice.setText(mDevices.get(0).getHardwareId());
                mIdentifiedReason.setDevice(deviceSelected);
            }
            btnDevice.setVisibility(View.VISIBLE);
        } else {
            resetDeviceData();
        }
    }
    // endregion

    // region reset field values
    private void resetMpData() {
        measurementPointSelected = null;
        selectedIndexMPoint = -1;
        btnMeasurementPoint.setText(getString(R.string.identified_reason_button_select_measurement_point));
        ViewUtils.addWarningIcon(btnMeasurementPoint);
        mIdentifiedReason.setMeasurementPoint(null);
        btnMeasurementPoint.setVisibility(View.INVISIBLE);
    }

    /**
     * Same reset for the unit, including the model's unit.
     */
    private void resetUnitData() {
        unitSelected = null;
        selectedIndexUnit = -1;
        btnUnit.setText(getString(R.string.identified_reason_button_select_unit));
        ViewUtils.addWarningIcon(btnUnit);
        mIdentifiedReason.setUnit(null);
        btnUnit.setVisibility(View.INVISIBLE);
    }

    /**
     * Same reset for the device, including the model's device.
     */
    private void resetDeviceData() {
        deviceSelected = null;
        selectedIndexDevice = -1;
        btnDevice.setText(getString(R.string.identified_reason_button_select_device));
        ViewUtils.addWarningIcon(btnDevice);
        mIdentifiedReason.setDevice(null);
        btnDevice.setVisibility(View.INVISIBLE);
    }
    // endregion
    // endregion

    // region Menu ActionBar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item only exists after this inflation; until then validations have no button to
        // update.
        inflater.inflate(R.menu.menu_identified_reason, menu);
        saveButton = menu.findItem(R.id.action_save_identified_reason);
        // verify if the save button should be shown.
        if (saveButton != null) {
            // loadData ran before the menu existed, so the save item's visibility is set here for
            // the first time.
            handleSaveButtonValidations();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every branch returns true, so this fragment reports each item as handled.
        switch (id) {
            case R.id.action_save_identified_reason: {
                // The save item is visible only after isDataValid passed, so the model here has a
                // reason and any required parts.
                saveIdentifiedReason();
                // Leaves the screen right after saving.
                this.getFragmentManager().popBackStack();
                break;
            }
            case android.R.id.home: {
                // The action bar up arrow follows the same unsaved-data check as the back key.
                goBackHandler();
                break;
            }
            default: {
                super.onOptionsItemSelected(item);
            }
        }

        return true;
    }
    // endregion

    // region Back button
    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    /**
     * Asks for confirmation when a reason is set, otherwise leaves at once.
     */
    private void goBackHandler() {
        if (hasInsertedNewData()) {
            showUnsavedChangesDialog();
        } else {
            this.getFragmentManager().popBackStack();
        }
    }

    /**
     * True as soon as a reason is set, including one chosen automatically, so leaving may prompt
     * even if the user tapped nothing.
     */
    private boolean hasInsertedNewData() {
        if (mIdentifiedReason == null || mIdentifiedReason.getFieldOperationReason() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Confirms leaving without saving: the positive button pops the fragment and drops the model,
     * the negative one only closes the dialog and keeps the screen.
     */
    private void showUnsavedChangesDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.identified_reason_alert_dialog_not_saved_title));
        builder.content(getResources().getString(R.string.identified_reason_alert_dialog_not_saved_message));
        builder.positiveText(getResources().getString(R.string.identified_reason_alert_dialog_not_saved_yes));
        builder.negativeText(getResources().getString(R.string.identified_reason_alert_dialog_not_saved_no));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });

        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);

        builder.show();
    }
    // endregion

    // region Handle to show save menu button
    private void handleSaveButtonValidations() {
        // Does nothing until onCreateOptionsMenu has stored the save item.
        if (saveButton != null) {
            // Shows save only when a reason exists and all parts it requires are present.
            if (hasInsertedNewData() && isDataValid()) {
                saveButton.setVisible(true);
            } else {
                saveButton.setVisible(false);
            }
        }
    }
    // endregion

    // region Methods Save and Validation
    public void saveIdentifiedReason() {
        mIdentifiedReason.setFieldOperation(mJob);
        mIdentifiedReason.save();
    }

    /**
     * Rejects a missing model or reason, then checks the parts the reason demands.
     */
    private boolean isDataValid() {
        if (mIdentifiedReason == null || mIdentifiedReason.getFieldOperationReason() == null) {
            return false;
        }

        // Mandatory measurement point
        if (mIdentifiedReason.getFieldOperationReason().isToUseInMeasurementPoint() && mIdentifiedReason.getMeasurementPoint() == null) {
            return false;
        }

        // Mandatory unit or device
        if (mIdentifiedReason.getFieldOperationReason().isToUseInUnit() &&
                mIdentifiedReason.getUnit() == null &&
                mIdentifiedReason.getDevice() == null) {
            return false;
        }

        return true;
    }
    // endregion

    @Override
    public String getFragmentName() {
        return FRAGMENTNAME;
    }
}
