/*
 * Edits one stored job-site device: it loads the device's values into a form and saves, replaces
 * or deletes the device. newInstance stores the device id in the arguments. onCreateView binds the
 * form views inherited from ADeviceLogic, registers listeners, loads the selectable units and then
 * fills the form through loadDeviceDetails. Each text edit or unit pick runs handleValidations,
 * which shows the save menu item only when the form differs from the stored device and
 * validateForm accepts it. Saving branches on the device type found from the ERP text: unit
 * extensions go through saveUnit, which writes the Unit and its SimCard, and other types go
 * through saveDevice, which attaches the device to a site unit.
 */
package pt.isa.lynx.fragments.job.step2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.step2.common.ADeviceLogic;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.SimCard;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.UnitType;
import pt.isa.lynx.utils.Utils;

/**
 * The form views, unit lists, saveButton, mJob and the validation helpers are not declared here;
 * this class fills and uses them for one existing device.
 */
public class EditDeviceFragment extends ADeviceLogic {

    // region Fields & Constants
    private Device device;

    /**
     * The unit the device belonged to when loaded, set only for types that are not unit
     * extensions. saveDevice uses it to reset flags on that unit when the device is moved to
     * another unit.
     */
    private Unit originalUnit;

    /**
     * -1 marks "no device"; the methods below skip loading, deleting and removal while it holds
     * this value.
     */
    private Long deviceId = -1L;

    private static final String FRAGMENTNAME = "EditDevice";
    // endregion

    public EditDeviceFragment() {

    }

    /**
     * The id travels in the arguments so that it survives fragment recreation; a null deviceId
     * would throw when unboxed for putLong.
     */
    public static EditDeviceFragment newInstance(Long deviceId) {
        EditDeviceFragment fragment = new EditDeviceFragment();
        Bundle args = new Bundle();
        args.putLong(BundleKey.DEVICEID.toString(), deviceId);
        fragment.setArguments(args);

        return fragment;
    }

    // region lifeCycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFragmentName(FRAGMENTNAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The cast assumes the host is an AppCompatActivity that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.device_details_title));

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_details, container, false);

        // referenceERP
        editTextERP = (EditText) view.findViewById(R.id.editTextERP);
        textViewMaterialName = (TextView) view.findViewById(R.id.textViewMaterialName);
        layoutErrorERP = (LinearLayout) view.findViewById(R.id.layoutErrorERP);
        // the TextView inside the included layout doesn't need to be in the xml
        textERPMessageError = (TextView) view.findViewById(R.id.includeERPError).findViewById(R.id.textMessageError);

        // HardwareID
        textViewHardwareId = (TextView) view.findViewById(R.id.textViewHardwareId);
        editTextHardwareId = (EditText) view.findViewById(R.id.editTextHardwareId);
        layoutErrorHardwareId = (LinearLayout) view.findViewById(R.id.layoutErrorHardwareId);
        // the TextView inside the included layout doesn't need to be in the xml
        textHardwareIdMessageError = (TextView) view.findViewById(R.id.includeHardwareIdError).findViewById(R.id.textMessageError);

        // Serial Number
        textViewSerialNumber = (TextView) view.findViewById(R.id.textViewSerialNumber);
        editTextSerialNumber = (EditText) view.findViewById(R.id.editTextSerialNumber);
        layoutErrorSerialNumber = (LinearLayout) view.findViewById(R.id.layoutErrorSerial);
        // the TextView inside the included layout doesn't need to be in the xml
        textSerialNumberMessageError = (TextView) view.findViewById(R.id.includeSerialNumberError).findViewById(R.id.textMessageError);

        // Phone Number
        textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
        editTextPhoneNumber = (EditText) view.findViewById(R.id.editTextPhoneNumber);
        buttonManualPhoneEdition = (BootstrapButton) view.findViewById(R.id.buttonManualPhoneEdition);
        layoutErrorPhone = (LinearLayout) view.findViewById(R.id.layoutErrorPhone);
        // the TextView inside the included layout doesn't need to be in the xml
        View includeView = view.findViewById(R.id.includePhoneError);
        textPhoneNumberMessageError = (TextView) includeView.findViewById(R.id.textMessageError);
        imagePhoneError = (ImageView) includeView.findViewById(R.id.imageWarning);

        // unit selection
        buttonUnitSelection = (BootstrapButton) view.findViewById(R.id.buttonUnitSelection);

        // The replace button is shown in this screen; its click opens AddDeviceFragment in replace
        // mode for the current device.
        buttonReplace = (BootstrapButton) view.findViewById(R.id.buttonReplaceDevice);

        buttonReplace.setVisibility(View.VISIBLE);



        // Called before the listeners are registered and before the stored values are written into
        // the fields.
        disableAllFields();

        registerSpecificListeners();
        // Must run before loadDeviceDetails, which searches unitsForSelection for the device's
        // current unit to preselect it in the dialog.
        loadUnitsForButton();



        // The setText calls in here fire the watchers registered above. saveButton is only
        // assigned in onCreateOptionsMenu, so until then handleValidations does nothing.
        loadDeviceDetails();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_device_edit, menu);

        // The save item starts hidden, and only handleValidations makes it visible.
        saveButton = menu.findItem(R.id.action_save_device);
        if (saveButton != null)
            saveButton.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_save_device:
                // The screen closes only when the save succeeded; on failure the save methods show
                // a popup and the form stays open.
                if(saveUnitOrDevice()) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.action_remove_device:
                showDeleteDialog();
                break;
            case android.R.id.home:
                goBackHandler();
                break;
            default:
                super.onOptionsItemSelected(item);
        }

        // Every item counts as handled, including the ones passed to super in the default branch.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same unsaved-changes check as the toolbar home button.
        goBackHandler();
    }
    // endregion

    private void registerSpecificListeners() {

        registerCommonListeners();

        // Each field watcher re-evaluates the form after every edit, so the save item tracks the
        // current text.
        editTextERP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleValidations();
            }
        });

        editTextHardwareId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleValidations();
            }
        });

        editTextSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleValidations();
            }
        });

        editTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs on the text as typed. If ReplaceZerosByPlus rewrites the field,
                // this watcher fires again and validates the rewritten number.
                handleValidations();
                // try to re-format the number after the user sets the intl prefix
                Utils.ReplaceZerosByPlus(editTextPhoneNumber);
            }
        });

        buttonUnitSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.device_select_unit_dialog_title))
                        .items(unitsHardwareIdItems)
                        .itemsCallbackSingleChoice(selectedIndexUnit, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // A pick is accepted only when its index is inside the list. For
                                // example, with 3 units, which = 2 is stored and which = 3 is
                                // ignored. Validation still runs either way, and returning true
                                // lets the dialog keep the choice.
                                if (unitsForSelection != null && !unitsForSelection.isEmpty() &&
                                        (unitsForSelection.size() - 1) >= which) {

                                    selectedIndexUnit = which;

                                    buttonUnitSelection.setText(getString(R.string.device_button_to_select_unit,
                                            unitsForSelection.get(which).getHardwareId()));
                                }

                                handleValidations();
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.device_select_unit_dialog_button_back))
                        .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }
        });

        buttonReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JobsActivity activity = (JobsActivity)getActivity();
                AddDeviceFragment addFragment = new AddDeviceFragment();

                 // The true flag opens the add screen in replace mode for this device's id.
                 activity.switchFragment(AddDeviceFragment.newInstance(device.getId(),true));

            }
        });

        buttonManualPhoneEdition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextPhoneNumber.requestFocus();
                // The phone field can only be typed into after this button enables it.
                Utils.enableDisableEditTextControl(editTextPhoneNumber, true, getActivity());
            }
        });
    }

    /**
     * The save item becomes visible only when something differs from the stored device and
     * validateForm passes with the device's current unit. In every other case it is hidden. The
     * method does nothing while the menu has not been created yet.
     */
    private void handleValidations() {
        if (saveButton != null) {
            if (hasInsertedNewData()) {
                Unit deviceUnit = null;

                if (device != null) {
                    deviceUnit = device.getUnit();
                }

                if (validateForm(deviceUnit, true, null)) {
                    saveButton.setVisible(true);
                    return;
                }
            }

            saveButton.setVisible(false);
        }
    }

    private void loadDeviceDetails() {

        if (getArguments() != null) {
            // Bundle.getLong returns 0 when the key is missing, so the -1 default is replaced
            // whenever there are arguments.
            deviceId = getArguments().getLong(BundleKey.DEVICEID.toString());
        }

        // Fields are filled only when a job with a site is loaded, since the unit list and the
        // save paths depend on the site.
        if (deviceId != null && deviceId != -1 && mJob != null && mJob.getSite() != null) {

            // get the selected device
            device = Device.findById(Device.class, deviceId);

            // Unit extensions show their unit's SIM number in the phone field. Other devices show
            // their reference as the serial number, and only they record originalUnit.
            if (device.getDeviceType() != null && device.getDeviceType().isUnitExtension()) {

                if (device.getUnit() != null && device.getUnit().getSimCard() != null) {
                    editTextPhoneNumber.setText(device.getUnit().getSimCard().getNumber());
                }

            } else {

                editTextSerialNumber.setText(device.getReference());

                if (device.getUnit() != null) {
                    originalUnit = device.getUnit();
                }

            }

            editTextHardwareId.setText(device.getHardwareId());

            String referenceERP = device.GetReferenceERP();

            // set referenceERP
            editTextERP.setText(referenceERP == null ? "" : referenceERP);

            // Looks up the position of the device's unit in the selectable list by id. For
            // example, if unit id 7 sits at index 2, selectedIndexUnit becomes 2 and the button
            // shows that unit's hardware id. When no match is found, the selection stays as
            // loadUnitsForButton left it.
            if (unitsForSelection != null && device.getUnit() != null && device.getUnit().getId() != null) {

                for (int i = 0; i < unitsForSelection.size(); i++) {

                    if (unitsForSelection.get(i).getId() != null &&
                            unitsForSelection.get(i).getId().equals(device.getUnit().getId())) {

                        selectedIndexUnit = i;

                        buttonUnitSelection.setText(getString(R.string.device_button_to_select_unit,
                                device.getUnit().getHardwareId()));
                        break;
                    }
                }
            }

        }

        Unit deviceUnit = null;

        if (device != null) {
            deviceUnit = device.getUnit();
        }

        // Runs validation once on the loaded values so that error messages show up immediately;
        // the result is not needed here.
        validateForm(deviceUnit, true, null);
    }

    private void goBackHandler() {
        // Asks before leaving only when hasInsertedNewData finds a difference; otherwise the
        // fragment is popped straight away.
        if (hasInsertedNewData()) {
            ((BaseActivity) getActivity()).showUnsavedChangesDialog(getActivity(), listenerChangesNotSaved);
        } else {
            // No changes detected here, just close
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Compares the form with the stored device in a fixed order (ERP, hardware id, serial, phone,
     * unit) and returns true at the first difference it finds.
     */
    private boolean hasInsertedNewData() {

        // checks if the user has already changed the values in the EditText controls

        boolean hasChanged = false;

        if (device == null) {
            return hasChanged;
        }

        if (isERPChanged()) {
            return true;
        }

        // HardwareId
        if (isHardwareIdChanged()) {
            return true;
        }

        // Serial Number
        if (isSerialNumberChanged()) {
            return true;
        }

        // phone number
        if (editTextPhoneNumber.getVisibility() == View.VISIBLE) {
            // While the phone field is visible, a device with no unit always counts as changed. A
            // unit without a SIM counts as changed when the field has text, and a unit with a SIM
            // counts as changed when the text differs from the SIM number.
            if (device.getUnit() == null || (device.getUnit().getSimCard() == null && !editTextPhoneNumber.getText().toString().isEmpty())
                    || (device.getUnit() != null && device.getUnit().getSimCard() != null &&
                    !editTextPhoneNumber.getText().toString().equals(device.getUnit().getSimCard().getNumber()))) {
                return true;
            }
        }

        // The id of the unit chosen in the dialog is resolved to a stored Unit, or null if no
        // stored unit has that id.
        Unit unitSelected = Unit.findById(Unit.class, getIdUnitSelected());

        // checks if a unit was selected for a device without one
        if (device.getUnit() == null && unitSelected != null) {
            return true;
        }

        // checks if any other unit has been selected
        if (device.getUnit() != null && device.getUnit().getId() != null &&
                (unitSelected == null || unitSelected.getId().intValue() != device.getUnit().getId().intValue())) {
            return true;
        }

        return hasChanged;
    }

    /**
     * With no stored hardware id, an empty field means unchanged; otherwise any text that differs
     * from the stored value counts as a change.
     */
    private boolean isHardwareIdChanged() {
        if (device.getHardwareId() == null && !editTextHardwareId.getText().toString().isEmpty())
            return true;
        else {
            return device.getHardwareId() != null &&
                    !editTextHardwareId.getText().toString().equals(device.getHardwareId());
        }
    }

    /**
     * The serial number counts only while its field is visible, because unit extensions use the
     * phone field instead.
     */
    private boolean isSerialNumberChanged() {

        return editTextSerialNumber.getVisibility() == View.VISIBLE &&
                !editTextSerialNumber.getText().toString().equals(device.getReference());

    }

    /**
     * The ERP text is unchanged when it matches either the normal or the refurbished ERP reference
     * of the device's type. This lets the same type be saved as refurbished or not.
     */
    private boolean isERPChanged() {
        if (device.getDeviceType() == null && !editTextERP.getText().toString().isEmpty())
            return true;
        else {
            return device.getDeviceType() != null &&
                    !editTextERP.getText().toString().equals(device.getDeviceType().getReferenceERP()) &&
                    !editTextERP.getText().toString().equals(device.getDeviceType().getRefurbishedReferenceERP());
        }

    }

    private void showDeleteDialog() {

        // a unit extension can't be deleted while its unit still has other devices
        if (deviceId != null && deviceId != -1) {

            Device device = Device.findById(Device.class, deviceId);

            if (device != null && device.isUnitExtension() && device.getUnit() != null) {

                List<Device> devices = device.getUnit().getDevices();

                if (devices != null && !devices.isEmpty()) {

                    // A single device in the unit that is not a unit extension is enough to block
                    // the deletion.
                    for (Device d : devices) {
                        if (!d.isUnitExtension()) {
                            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(),
                                    getString(R.string.error_title), getString(R.string.error_device_cannot_be_deleted));
                            return;
                        }
                    }
                }
            }
        }


        // Deletion happens only through the positive button of this confirmation dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(getResources().getString(R.string.device_edit_remove_dialog_title));

        builder.content(getResources().getString(R.string.device_edit_remove_dialog_message));

        builder.positiveText(getResources().getString(R.string.device_edit_remove_dialog_positive));

        builder.negativeText(getResources().getString(R.string.device_edit_remove_dialog_negative));

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                removeDevice();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });

        builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Reloads the device by id instead of using the field. For a unit extension it deletes the
     * whole unit. For other devices it clears the unit's original, sent-message and
     * skip-validation flags. It then deletes the device's tags and the device itself, and closes
     * the screen.
     */
    private void removeDevice() {

        if (deviceId != null && deviceId != -1) {

            Device device = Device.findById(Device.class, deviceId);

            if (device == null) {
                ((JobsActivity)getActivity()).showPopupWarningMessage(getActivity(),
                        getString(R.string.warning_title),
                        getResources().getString(R.string.error_try_again_later));
                return;
            }

            if (device.isUnitExtension() && device.getUnit() != null) {
                // checks if device is unit and delete it
                device.getUnit().delete();
            }

            // Each flag change is saved on its own, so a flag that was already false causes no
            // write.
            if (!device.isUnitExtension() && device.getUnit() != null) {

                if (device.getUnit().isOriginal()) {
                    device.getUnit().setOriginal(false);
                    device.getUnit().save();
                }

                if (device.getUnit().isSentMessage()) {
                    device.getUnit().setSentMessage(false);
                    device.getUnit().save();
                }

                if (device.getUnit().isSkipValidation()) {
                    device.getUnit().setSkipValidation(false);
                    device.getUnit().save();
                }
            }

            // get all device tags and delete
            List<Tag> tags = device.getTags();
            if (tags != null && !tags.isEmpty())
                for (Tag tag : tags) {
                    tag.delete();
                }

            device.delete();

            getFragmentManager().popBackStack();
        } else {
            ((JobsActivity)getActivity()).showPopupWarningMessage(getActivity(),
                    getString(R.string.warning_title),
                    getResources().getString(R.string.error_try_again_later));
        }
    }

    /**
     * Called from the save menu item. It validates again with the device's unit, then picks
     * saveUnit or saveDevice by the device type that matches the ERP text.
     */
    public boolean saveUnitOrDevice(){
        Unit safeUnit = null;

        if (device != null) {
            safeUnit = device.getUnit();
        }

        // validate the form first
        if (!validateForm(safeUnit, true, null)) {
            return false;
        }

        // get the selected device
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());

        if (deviceType.isUnitExtension()) {
            return saveUnit();
        } else {
            return saveDevice();
        }
    }

    /**
     * Saves a unit-extension device. It rejects the save when no unit type matches the device
     * type, or when a unit with this hardware id and type already exists. Otherwise it updates or
     * creates the unit, its SIM card and the device.
     */
    private boolean saveUnit(){
        // get the selected device
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());

        // the saved unit should be of the same type of the deviceType searched
        UnitType unitType = UnitType.findUnitTypeByDeviceType(deviceType);

        if (unitType == null) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_hierarchy_not_found));
            return false;
        } else if (unitWasAlreadyAdded(device.getUnit(), unitType, editTextHardwareId)) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_unit_already_created));
            return false;
        }

        // A device with no unit gets a new one here, and that unit is added to the site once
        // everything has been saved.
        boolean isANewUnit = false;

        Unit unit = device.getUnit();

        if (device.getUnit() == null) {
            unit = new Unit();
            isANewUnit = true;
        }

        unit.setHardwareId(editTextHardwareId.getText().toString());
        device.setHardwareId(editTextHardwareId.getText().toString());
        unit.setUnitType(unitType);
        device.setDeviceType(deviceType);
        device.setRefurbished(deviceType.IsRefurbished(editTextERP.getText().toString()));

        // Clearing the phone field detaches the SIM card from the unit; the old SimCard record
        // itself is not deleted here.
        if (editTextPhoneNumber.getText().toString().isEmpty()) {
            unit.setSimCard(null);
        } else {
            // normalized form of the entered number
            String numberPhoneValidFormat = Utils.getNumberPhoneValidFormat(
                    getActivity(), editTextPhoneNumber.getText().toString(), false);

            if (unit.getSimCard() != null) {
                SimCard simCard = unit.getSimCard();

                // only add the new number if it is different
                if (simCard.getNumber() == null || (!simCard.getNumber().equals(numberPhoneValidFormat) &&
                        !simCard.getNumber().equals(editTextPhoneNumber.getText().toString()))) {
                    // Falls back to the raw text when getNumberPhoneValidFormat returns null.
                    SimCard newSc = new SimCard(numberPhoneValidFormat != null ?
                            numberPhoneValidFormat : editTextPhoneNumber.getText().toString());
                    newSc.setMobileNetworkId(SimCard.getMobileNetworkId(numberPhoneValidFormat, editTextPhoneNumber.getText().toString()));
                    newSc.save();
                    unit.setSimCard(newSc);
                }
            } else {
                SimCard newSc = new SimCard(numberPhoneValidFormat != null ?
                        numberPhoneValidFormat : editTextPhoneNumber.getText().toString());
                newSc.setMobileNetworkId(SimCard.getMobileNetworkId(numberPhoneValidFormat, editTextPhoneNumber.getText().toString()));
                newSc.save();
                unit.setSimCard(newSc);
            }
        }

        // These flags are only reset in memory here; the single unit.save() below persists them
        // together with the other changes.
        if (unit.isOriginal()) {
            unit.setOriginal(false);
        }

        if (unit.isSentMessage()) {
            unit.setSentMessage(false);
        }

        if (unit.isSkipValidation()) {
            unit.setSkipValidation(false);
        }

        unit.save();

        device.setUnit(unit);
        device.save();

        // Only a newly created unit has to be linked to the site and have the site and job saved;
        // an existing unit is already in the site's list.
        if (isANewUnit) {
            // adds the new unit to the units list and saves
            mJob.getSite().addUnit(unit);
            mJob.getSite().save();
            mJob.save();
        }
        return true;
    }

    /**
     * Saves a device that is not a unit extension. It resolves the target unit, rejects duplicate
     * devices, resets the flags on the old and new units, and writes the form values into the
     * device.
     */
    private boolean saveDevice() {
        // gets unit selected
        List<Unit> siteUnits = mJob.getSite().getUnits();
        Unit unitSelected;

        if (siteUnits != null && !siteUnits.isEmpty()) {
            // With exactly one site unit, that unit is used whatever the dialog selection is; with
            // more, the dialog selection must resolve to a stored unit.
            if (siteUnits.size() == 1) {
                unitSelected = siteUnits.get(0);
            } else {
                // gets id of unit selected
                unitSelected = Unit.findById(Unit.class, getIdUnitSelected());

                if (unitSelected == null) {
                    showErrorMessage(getString(R.string.device_error_unknown_unit, getIdUnitSelected()));
                    return false;
                }
            }
        } else {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_add_unit_first));
            return false;
        }

        // get the selected device
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());

        // checks if the device was already added
        if ((isHardwareIdChanged() || isERPChanged()) && deviceWasAlreadyAdded(device, deviceType, editTextHardwareId)) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_device_already_created));
            return false;
        }

        // When the device moves away from the unit it was loaded with, that old unit's flags are
        // cleared as well.
        if(originalUnit!=null && originalUnit.getId()!=null && !originalUnit.getId().equals(unitSelected.getId())){

            if(originalUnit.isOriginal()){
                originalUnit.setOriginal(false);
                originalUnit.save();
            }

            if(originalUnit.isSentMessage()){
                originalUnit.setSentMessage(false);
                originalUnit.save();
            }

            if(originalUnit.isSkipValidation()){
                originalUnit.setSkipValidation(false);
                originalUnit.save();
            }

        }

        // resets the selected unit flags as well
        if (unitSelected.isOriginal()) {
            unitSelected.setOriginal(false);
            unitSelected.save();
        }

        if (unitSelected.isSentMessage()) {
            unitSelected.setSentMessage(false);
            unitSelected.save();
        }

        if (unitSelected.isSkipValidation()) {
            unitSelected.setSkipValidation(false);
            unitSelected.save();
        }

        // updates device with the right values
        device.setHardwareId(editTextHardwareId.getText().toString());
        device.setReference(editTextSerialNumber.getText().toString());
        device.setDeviceType(deviceType);
        // Whether the device is refurbished follows from which of the type's ERP references was
        // typed.
        device.setRefurbished(deviceType.IsRefurbished(editTextERP.getText().toString()));
        device.setUnit(unitSelected);
        device.save();
        return true;

    }
}
