/*
 * Shared base for the fragments that add, replace or edit devices and units. It holds the form
 * widgets that subclasses bind before calling these methods, and keeps the current job taken from
 * JobsActivity in onCreate. Scan results arrive in onActivityResult. There they either fill the
 * form directly or lead, through a decision popup or WESROC dialogs, to a queued
 * GetDevicesElasticRequest. validateForm runs validateErp first, which resolves the device type
 * and shows or hides the dependent fields, and then the per-field validators. loadUnitsForButton
 * fills unitsForSelection and selectedIndexUnit, which getIdUnitSelected and validateUnitSelection
 * later read.
 */
package pt.isa.lynx.fragments.job.step2.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.UnitType;
import pt.isa.lynx.network.requests.GetDevicesElasticRequest;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.utils.qrcode.DisplayQrCode;
import pt.isa.lynx.utils.qrcode.GenericDeviceQrCode;
import pt.isa.lynx.utils.qrcode.IQrCode;
import pt.isa.lynx.utils.qrcode.LoggerQrCode;
import pt.isa.lynx.utils.qrcode.QrCodeLogic;
import pt.isa.lynx.utils.qrcode.QrCodeTypeEnum;
import pt.isa.lynx.utils.qrcode.RtuQrCode;
import pt.isa.lynx.utils.qrcode.WESROCBarcode;
import pt.isa.lynx.utils.qrcode.WESROCStmBarcode;

/**
 *
 * Class with common logic before add device/unit or replace/edit device
 *
 */
public class ADeviceLogic extends BaseJobFragment {

    /**
     * onActivityResult only handles a result carrying this request code together with RESULT_OK;
     * any other result goes only to the superclass.
     */
    protected static final int REQUEST_CODE = 123;

    /**
     * Starts as an empty string until a subclass calls setFragmentName.
     */
    private String FRAGMENTNAME = "";

    public String getFragmentName() {
        return FRAGMENTNAME;
    }

    public void setFragmentName(String name) {
        this.FRAGMENTNAME = name;
    }

    /**
     * Created in onCreate as non-cancelable, so once shown for an online device search the user
     * cannot dismiss it.
     */
    protected ProgressDialog progressDialog;

    /**
     * Picker with the unit hardwareId selected
     */
    protected BootstrapButton buttonUnitSelection;
    /**
     * Set by loadUnitsForButton to the list returned by the site's getUnits, sorted in place by
     * hardware id; selectedIndexUnit indexes into it.
     */
    protected List<Unit> unitsForSelection;
    /**
     * All units hardware ids associated with the site
     */
    protected String[] unitsHardwareIdItems;
    /**
     * Current unit hardwareId index selected
     */
    protected int selectedIndexUnit = -1;

    /**
     * DEVICES/UNITS fields
     */
    protected EditText editTextERP;
    protected TextView textViewMaterialName;
    /**
     * Each input has an error layout and message text, toggled as a pair by the matching
     * setErrorOn... and removeErrorOn... methods.
     */
    protected LinearLayout layoutErrorERP;
    protected TextView textERPMessageError;

    protected TextView textViewHardwareId;
    protected EditText editTextHardwareId;
    protected LinearLayout layoutErrorHardwareId;
    protected TextView textHardwareIdMessageError;

    protected TextView textViewSerialNumber;
    protected EditText editTextSerialNumber;
    protected LinearLayout layoutErrorSerialNumber;
    protected TextView textSerialNumberMessageError;

    protected TextView textViewPhone;
    protected EditText editTextPhoneNumber;
    protected LinearLayout layoutErrorPhone;
    protected TextView textPhoneNumberMessageError;
    /**
     * Switched by setErrorOnPhone between the error and the warning drawable, so the phone field
     * can show either severity.
     */
    protected ImageView imagePhoneError;

    // Interface listeners for the save changes popup
    protected MaterialDialog.ButtonCallback listenerChangesNotSaved;

    /**
     * Manual Button
     */
    protected BootstrapButton buttonManualEdition;
    protected LinearLayout buttonsReplaceManual;
    protected BootstrapButton buttonReplace;
    /**
     * Shown and hidden together with the phone field only through
     * hideShowPhoneNumberFieldsAndManualButton, which validateErp uses when the site already has a
     * unit.
     */
    protected BootstrapButton buttonManualPhoneEdition;
    protected BootstrapButton buttonScanQrCode;

    /**
     * Current work order
     */
    protected FieldOperation mJob;

    /**
     * Save job/site menu button
     */
    protected MenuItem saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the fragment contribute menu items such as the save button to the host activity's
        // menu.
        setHasOptionsMenu(true);

        JobsActivity jobsActivity = (JobsActivity) getActivity();

        // The job comes from a static accessor on JobsActivity rather than from the fragment
        // arguments.
        mJob = JobsActivity.getJob();

        // popBackStack is asynchronous, so the rest of onCreate still runs after the pop is
        // requested for a missing job or site.
        if (mJob == null || mJob.getSite() == null) {
            getFragmentManager().popBackStack();
        }

        // Built once here and reused for every confirmed online search started from a scan.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.device_search_online_progress_dialog_title));
        progressDialog.setMessage(getString(R.string.device_search_online_progress_dialog_message));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((JobsActivity) getActivity()).checkUserLogged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed scan is ignored silently; data is read only when the scan returned
        // RESULT_OK with this fragment's request code.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // getting the scanned qr code contents from the extras
            String fileContent = data.getStringExtra(BundleKey.QRCODE.toString());

            // Deserialize the scanned contents in a concrete class
            QrCodeLogic qrCodeLogic = new QrCodeLogic();
            // DeSerialize yields a typed code object, or null when the content matches no known
            // format; null leads to the invalid-code popup below.
            IQrCode qrCode = qrCodeLogic.DeSerialize(fileContent);

            // Only a valid qr code is parsed, otherwise an error is shown
            if (qrCode != null) {

                // Generic device codes and both WESROC barcode kinds take the online-search path.
                // Every other type fills the form locally from the fields in the code itself.
                if (qrCode.GetType() == QrCodeTypeEnum.GenericDeviceQrCode || qrCode.GetType() == QrCodeTypeEnum.WESROCBarcode || qrCode.GetType() == QrCodeTypeEnum.WESROCStmBarcode) {
                    boolean isWesroc = qrCode.GetType() == QrCodeTypeEnum.WESROCBarcode;
                    boolean isWesrocStm = qrCode.GetType() == QrCodeTypeEnum.WESROCStmBarcode;

                    // A WESROC serial is written into the hardware id field straight away, so it
                    // is already in place if the offline branch below asks for the device type.
                    String serialNumber = isWesroc ? ((WESROCBarcode) qrCode).getSerialNumber() : null;
                    if (isWesroc) {
                        editTextHardwareId.setText(serialNumber);
                    }

                    // Offline, a WESROC scan opens the non-STM device-type chooser, and a WESROC
                    // STM scan first asks for the hardware id and then opens the STM chooser. A
                    // generic scan only shows a no-connectivity warning. All three return without
                    // searching.
                    if (!Utils.isInternetAvailable(getActivity())) {
                        if (isWesroc || isWesrocStm) { // Without connectivity a WESROC or WESROC STM scan asks the user for the missing data
                            if (isWesrocStm) {
                                AskForWesrocStmHardwareId();
                            } else {
                                AskForWesrocDeviceType(false);
                            }
                            return;
                        } else {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title), getString(R.string.error_no_connectivity));
                            return;
                        }
                    }

                    // The search term depends on the code type: the serial number for either
                    // WESROC kind, otherwise the generic code's field value.
                    serialNumber = isWesrocStm ? ((WESROCStmBarcode) qrCode).getSerialNumber() : isWesroc ? ((WESROCBarcode) qrCode).getSerialNumber() : ((GenericDeviceQrCode) qrCode).getField();
                    QrCodeTypeEnum qrCodeType = isWesroc ? QrCodeTypeEnum.WESROCBarcode : isWesrocStm ? QrCodeTypeEnum.WESROCStmBarcode : QrCodeTypeEnum.GenericDeviceQrCode;

                    // Both WESROC kinds restrict the search to units whose type code equals
                    // WESROC_RTM; a generic search passes a null filter. The popup's positive
                    // button then queues the request with these three values.
                    String advancedFilters = (isWesroc || isWesrocStm) ? "Unit.UnitType.Code eq '" + UnitTypesEnum.WESROC_RTM.toString() + "'" : null;
                    ((BaseActivity) getActivity()).showPopupDecision(getActivity(), getString(R.string.device_search_online_dialog_title), getString(R.string.device_search_online_dialog_message, serialNumber),
                            getString(R.string.device_search_online_dialog_positive), getString(R.string.device_search_online_dialog_negative),
                            GenerateSearchDeviceOnlneDecisionCallback(serialNumber, qrCodeType, advancedFilters));
                }
                else {
                    // Don't try to add devices if the site has no units
                    List<Unit> units = mJob.getSite().getUnits();
                    // Logger codes skip the unit check; RTU and display codes are rejected when
                    // the site has a null or empty unit list.
                    if (qrCode.GetType() != QrCodeTypeEnum.LoggerQrCode && (units == null || units.isEmpty())) {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_add_unit_first));
                    }
                    else {
                        // Old ERP and hardware id errors are cleared before new values are
                        // written. The focus listeners only validate on focus loss, so setText
                        // alone does not re-run the checks.
                        removeErrorOnERP();
                        removeErrorOnHardwareId();

                        // The IMEI is the hardwareId for the logger qr code
                        if (qrCode.GetType() == QrCodeTypeEnum.LoggerQrCode) {
                            // For a logger code the IMEI becomes the hardware id, and the ERP
                            // reference is copied as well.
                            LoggerQrCode loggerQrCode = (LoggerQrCode) qrCode;
                            // Only fill the phone number when the scanned code carries one
                            if (loggerQrCode.getPhone() != null && loggerQrCode.getPhone().length() > 0) {
                                removeErrorOnPhone();
                                editTextPhoneNumber.setText(loggerQrCode.getPhone());
                            }
                            editTextHardwareId.setText(loggerQrCode.getImei());
                            editTextERP.setText(loggerQrCode.getErpReference());
                        } else if (qrCode.GetType() == QrCodeTypeEnum.RtuQrCode) {
                            // RTU and display codes map the same way: radio id to hardware id,
                            // plus ERP reference and serial number. Any other type reaching this
                            // branch only has its errors cleared.
                            editTextHardwareId.setText(((RtuQrCode) qrCode).getRadioID());
                            editTextERP.setText(((RtuQrCode) qrCode).getErpReference());
                            editTextSerialNumber.setText(((RtuQrCode) qrCode).getSerialNumber());
                        } else if (qrCode.GetType() == QrCodeTypeEnum.DisplayQrCode) {
                            editTextHardwareId.setText(((DisplayQrCode) qrCode).getRadioID());
                            editTextERP.setText(((DisplayQrCode) qrCode).getErpReference());
                            editTextSerialNumber.setText(((DisplayQrCode) qrCode).getSerialNumber());
                        }
                    }
                }
            }
            else {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_invalid));
            }
        }
    }

    /**
     * Offers the device types supported by the WESROC_RTM unit type, sorted by description, and
     * writes the chosen type's ERP reference into the ERP field. wesrocStm keeps only types whose
     * code starts with "STM"; false keeps only the others.
     */
    protected void AskForWesrocDeviceType(final boolean wesrocStm) {
        final List<DeviceType> devicesTypesList = HierarchyUnitTypeDeviceType.findSupportedDeviceTypesFromUnitType(UnitTypesEnum.WESROC_RTM.toString());

        // A null list shows an error. An empty list, or one left empty by the filter, still opens
        // a dialog with no items.
        if (devicesTypesList == null) {
            showErrorMessage(getString(R.string.device_add_wesroc_ask_device_type_dialog_error));
            return;
        }

        final List<DeviceType> finalDeviceTypesList = new ArrayList<DeviceType>();
        for (DeviceType dt : devicesTypesList) {
            // Example: with wesrocStm true, a type whose code begins with "STM" is kept and every
            // other code is dropped; with false the split is reversed.
            if (wesrocStm && dt.getCode().startsWith("STM")) {
                finalDeviceTypesList.add(dt);
            }
            else if (!wesrocStm && !dt.getCode().startsWith("STM")) {
                finalDeviceTypesList.add(dt);
            }
        }

        // Null descriptions compare as empty strings, so those types sort first instead of
        // throwing.
        Collections.sort(finalDeviceTypesList, new Comparator<DeviceType>() {
            @Override
            public int compare(DeviceType asset1, DeviceType asset2) {
                String asset1StrValue = asset1.getDescription() != null ? asset1.getDescription() : "";
                String asset2StrValue = asset2.getDescription() != null ? asset2.getDescription() : "";
                return asset1StrValue.compareTo(asset2StrValue);
            }
        });

        List<String> deviceTypesNameList = new ArrayList<String>();
        for (DeviceType dt : finalDeviceTypesList) {
            deviceTypesNameList.add(dt.getDescription());
        }

        // Built from the sorted list in the same order, so a dialog index maps directly onto
        // finalDeviceTypesList.
        String[] deviceTypeNamesArray = deviceTypesNameList.toArray(new String[deviceTypesNameList.size()]);

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
            .title(getResources().getString(R.string.device_add_wesroc_ask_device_type_dialog_message))
            .items(deviceTypeNamesArray)
            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // which is -1 when nothing is chosen. Returning true accepts the choice only
                    // after a non-null type has filled the ERP field; otherwise false is returned.
                    if (which > -1) {
                        DeviceType deviceSelected = finalDeviceTypesList.get(which);
                        if (deviceSelected != null) {
                            editTextERP.setText(deviceSelected.getReferenceERP());
                            return true;
                        }
                    }
                    return false;
                }
            })
            .negativeText(getResources().getString(R.string.device_add_wesroc_ask_device_type_dialog_negative))
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            })
            .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
            .build();

        // Keeps the user from dismissing the chooser by tapping outside; only a selection or the
        // negative button closes it.
        materialDialog.setCanceledOnTouchOutside(false);

        materialDialog.show();
    }

    /**
     * Used offline for WESROC STM scans. It asks the user to type the hardware id in a custom
     * dialog and then opens the STM device-type chooser. Cancelling stops the flow with the form
     * unchanged.
     */
    protected void AskForWesrocStmHardwareId() {
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                // The local variable shadows the fragment field, so the value is copied across
                // through ADeviceLogic.this.
                EditText editTextHardwareId = (EditText) materialDialog.getCustomView().findViewById(R.id.deviceHardwareId);
                ADeviceLogic.this.editTextHardwareId.setText(editTextHardwareId.getText());
                // The STM chooser opens only after the hardware id is stored, keeping the two
                // prompts in order.
                AskForWesrocDeviceType(true);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        };

        new MaterialDialog.Builder(getActivity())
            .title(getResources().getString(R.string.device_add_title))
            .positiveText(getResources().getString(R.string.device_add_wesroc_stm_dialog_positive))
            .negativeText(getResources().getString(R.string.device_add_wesroc_stm_dialog_negative))
            .customView(R.layout.fragment_device_ask_hardware_id, true)
            .callback(callback)
            .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
            .build()
            .show();
    }

    /**
     * Builds the popup callback for the online search. Positive shows the blocking progress dialog
     * and then queues a GetDevicesElasticRequest with the captured search term, code type and
     * filter on the app's job manager. Negative does nothing beyond the default.
     */
    private MaterialDialog.ButtonCallback GenerateSearchDeviceOnlneDecisionCallback(final String field, final QrCodeTypeEnum qrCodeTypeEnum, final String advancedFilters) {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                super.onPositive(materialDialog);

                progressDialog.show();
                LynxApp.getJobManager().addJob(new GetDevicesElasticRequest(field, qrCodeTypeEnum, advancedFilters));
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        };
    }

    /**
     * Set an error on material ERP field
     */
    protected void setErrorOnERP(String msg) {
        // The material name is hidden with the error, because no device type matches.
        // removeErrorOnERP does not show it again; validateErp does that after a successful
        // lookup.
        layoutErrorERP.setVisibility(View.VISIBLE);
        textERPMessageError.setText(msg);
        textViewMaterialName.setVisibility(View.GONE);
    }

    protected void removeErrorOnERP() {
        layoutErrorERP.setVisibility(View.GONE);
        textERPMessageError.setText("");
    }

    /**
     * Set an error on hardware id field
     */
    protected void setErrorOnHardwareId(String msg) {
        layoutErrorHardwareId.setVisibility(View.VISIBLE);
        textHardwareIdMessageError.setText(msg);
    }

    protected void removeErrorOnHardwareId() {
        layoutErrorHardwareId.setVisibility(View.GONE);
        textHardwareIdMessageError.setText("");
    }

    /**
     * Same pattern as the other fields: the error layout becomes visible with the given message,
     * and the remove method hides it and empties the text.
     */
    protected void setErrorOnSerialNumber(String msg) {
        layoutErrorSerialNumber.setVisibility(View.VISIBLE);
        textSerialNumberMessageError.setText(msg);
    }

    protected void removeErrorOnSerialNumber() {
        layoutErrorSerialNumber.setVisibility(View.GONE);
        textSerialNumberMessageError.setText("");
    }

    /**
     * Set an error or a warning on phone field
     */
    protected void setErrorOnPhone(String msg, boolean errorMessage) {
        layoutErrorPhone.setVisibility(View.VISIBLE);
        textPhoneNumberMessageError.setText(msg);
        // true uses the error colour and icon; false uses the warning ones, which
        // validatePhoneNumber uses for problems that do not fail validation.
        if (errorMessage) {
            textPhoneNumberMessageError.setTextColor(getResources().getColor(R.color.text_color_error_message));
            imagePhoneError.setImageDrawable(Utils.getErrorDrawable(getActivity()));
        } else {
            textPhoneNumberMessageError.setTextColor(getResources().getColor(R.color.text_color_warning_message));
            imagePhoneError.setImageDrawable(Utils.getWarningDrawable(getActivity()));
        }
    }

    protected void removeErrorOnPhone() {
        // Colour and icon are left as they are; the next setErrorOnPhone sets both again.
        layoutErrorPhone.setVisibility(View.GONE);
        textPhoneNumberMessageError.setText("");
    }

    /**
     * Method to return the unit id selected
     */
    protected Long getIdUnitSelected() {
        Long unitIdSelected = null;
        // The id is returned only when the index lies within the list. Example: with 3 units,
        // index 2 gives the third unit's id, while -1 or 3 gives null.
        if (unitsForSelection != null && !unitsForSelection.isEmpty() && selectedIndexUnit >= 0 && unitsForSelection.size() - 1 >= selectedIndexUnit) {
            unitIdSelected = unitsForSelection.get(selectedIndexUnit).getId();
        }
        return unitIdSelected;
    }

    protected void disableAllFields(){
        // Only the four text inputs are disabled; the unit picker and the other buttons keep their
        // state.
        Utils.enableDisableEditTextControl(editTextERP, false, getActivity());
        Utils.enableDisableEditTextControl(editTextHardwareId, false, getActivity());
        Utils.enableDisableEditTextControl(editTextSerialNumber, false, getActivity());
        Utils.enableDisableEditTextControl(editTextPhoneNumber, false, getActivity());
    }

    /**
     * Hide fields that needs to be filled only later, i.e. after validate the reference erp
     */
    protected void hideSomeFields() {
        // The ERP field stays visible while the others are hidden; validateErp reveals them once
        // the reference resolves to a device type.
        textViewMaterialName.setVisibility(View.GONE);
        hideShowHardwareIdFields(View.GONE);
        hideShowSerialNumberFields(View.GONE);
        hideShowPhoneNumberFields(View.GONE);
        buttonUnitSelection.setVisibility(View.GONE);
    }

    protected void hideShowHardwareIdFields(int visibility){
        textViewHardwareId.setVisibility(visibility);
        editTextHardwareId.setVisibility(visibility);
    }

    protected void hideShowSerialNumberFields(int visibility){
        textViewSerialNumber.setVisibility(visibility);
        editTextSerialNumber.setVisibility(visibility);
    }

    protected void hideShowPhoneNumberFields(int visibility){
        textViewPhone.setVisibility(visibility);
        editTextPhoneNumber.setVisibility(visibility);
    }

    /**
     * Variant that also toggles the manual phone edit button, chosen by validateErp when
     * hasAtLeastOneUnit is true.
     */
    protected void hideShowPhoneNumberFieldsAndManualButton(int visibility){
        textViewPhone.setVisibility(visibility);
        editTextPhoneNumber.setVisibility(visibility);
        buttonManualPhoneEdition.setVisibility(visibility);
    }

    /**
     * Register the common listeners between the two views (Add Devices/Units and Edit/Replace Devices/Units
     */
    protected void registerCommonListeners() {

        // On focus changed in any field we can check for errors
        editTextERP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every field is checked only when it loses focus, not on each keystroke.
                if (!hasFocus) {
                    String erpReference = editTextERP.getText().toString();
                    // This listener only rejects an empty reference; an unknown reference is
                    // flagged by validateErp.
                    if (erpReference.isEmpty()) {
                        setErrorOnERP(getString(R.string.error_empty_reference_erp));
                    } else {
                        removeErrorOnERP();
                    }
                }
            }
        });

        editTextHardwareId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Check for errors
                    validateHardwareId();
                }
            }
        });

        editTextSerialNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Check for errors
                    validateSerialNumber();
                }
            }
        });

        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phoneNumberErrorMessage;
                    // An empty phone is shown as an error. A number that getNumberPhoneValidFormat
                    // cannot format is shown only as a warning. This check runs for any device
                    // type, unlike validatePhoneNumber.
                    if (editTextPhoneNumber.getText().toString().isEmpty()) {
                        phoneNumberErrorMessage = getString(R.string.error_empty_phone_number);
                        setErrorOnPhone(phoneNumberErrorMessage, true);
                    } else {
                        String phoneNumberInternationalCode = Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false);
                        if (phoneNumberInternationalCode == null) {
                            phoneNumberErrorMessage = getString(R.string.error_invalid_phone_number);
                            setErrorOnPhone(phoneNumberErrorMessage, false);
                        } else {
                            removeErrorOnPhone();
                        }
                    }
                }
            }
        });

        // Callback for the unsaved-changes popup. Positive pops the fragment and discards the
        // edits, and negative keeps the user on the form. It exists only after
        // registerCommonListeners has run.
        listenerChangesNotSaved = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        };
    }

    /**
     * Hide or show the units selector field
     */
    protected void hideShowUnitSelection(int visibility) {
        buttonUnitSelection.setVisibility(visibility);
    }
    protected String getDeviceTypeDescription(DeviceType deviceType) {

        // A null type gives the unknown-material text; otherwise the description comes from a
        // string resource looked up for the type.
        String resName = getResources().getString(R.string.device_details_material_unknown);
        if (deviceType != null) {
            resName = Utils.getStringResourceByObject(getActivity(), deviceType);
        }
        return resName;
    }

    /**
     * Loads all the units to display on the button list picker
     */
    protected void loadUnitsForButton() {
        // unitsForSelection is replaced only when the job and site exist; otherwise it keeps its
        // previous value and the items array ends up empty.
        List<String> unitsHardwareIds = new ArrayList<>();
        if (mJob != null && mJob.getSite() != null) {
            unitsForSelection = mJob.getSite().getUnits();
            if (unitsForSelection != null && !unitsForSelection.isEmpty()) {
                // Order the units by hardware id
                Collections.sort(unitsForSelection, new Comparator<Unit>() {
                    @Override
                    public int compare(Unit unit, Unit other) {
                        String asset1 = Utils.getStringResourceByObject(getActivity(), unit.getHardwareId());
                        String asset2 = Utils.getStringResourceByObject(getActivity(), other.getHardwareId());
                        return asset1.compareTo(asset2);
                    }
                });
                for (Unit unit : unitsForSelection) {
                    // Units without a hardware id are left out of the picker items.
                    // unitsHardwareIdItems and unitsForSelection therefore share indices only when
                    // every unit has one.
                    if (unit.getHardwareId() != null && !unit.getHardwareId().isEmpty()) {
                        unitsHardwareIds.add(unit.getHardwareId());
                    }
                }
            }
        }

        unitsHardwareIdItems = unitsHardwareIds.toArray(new String[unitsHardwareIds.size()]);
        // A single unit is selected automatically and its hardware id shown on the button. With
        // more units, selectedIndexUnit keeps its current value, initially -1.
        if (unitsForSelection != null && unitsForSelection.size() == 1) {
            selectedIndexUnit = 0;
            buttonUnitSelection.setText(getString(R.string.device_button_to_select_unit, unitsForSelection.get(selectedIndexUnit).getHardwareId()));
        }
    }

    /**
     * Check if a unit has already been added
     *
     * @param currentUnitToEdit The unit to edit
     * @param unitType      The unit type
     * @param editTextHardwareId The unit hardware id
     */
    protected boolean unitWasAlreadyAdded(Unit currentUnitToEdit, UnitType unitType, EditText editTextHardwareId) {
        // Reports a clash when another unit of the same type code already has the typed hardware
        // id. When editing, a match on the unit's own id is ignored. Example: editing unit 5 with
        // its unchanged id gives false. unitType must be non-null because its code is read for
        // every unit with a type code.
        boolean wasAlreadyAdded = false;

        List<Unit> units = mJob.getSite().getUnits();

        // A null or empty unit list, or a null EditText, gives false without scanning.
        if (units != null && !units.isEmpty() && editTextHardwareId != null) {
            for (Unit unit : units) {
                if (unit.getUnitType() != null && unit.getUnitType().getCode() != null && unit.getUnitType().getCode().equals(unitType.getCode())) {
                    if (unit.getHardwareId() != null && unit.getHardwareId().equals(editTextHardwareId.getText().toString())) {
                        if (currentUnitToEdit == null) {
                            wasAlreadyAdded = true;
                            break;
                        }
                        else if (!currentUnitToEdit.getId().equals(unit.getId())) {
                            wasAlreadyAdded = true;
                            break;
                        }
                    }
                }
            }
        }

        return wasAlreadyAdded;
    }

    /**
     * Checks if a device was already added
     *
     * @param currentDeviceToEdit The current device to edit
     * @param deviceType      The device type
     * @param editTextHardwareId The device hardware id
     */
    protected boolean deviceWasAlreadyAdded(Device currentDeviceToEdit, DeviceType deviceType, EditText editTextHardwareId) {
        // Same rule as unitWasAlreadyAdded, applied to every device of every unit. The break
        // leaves only the inner device loop, so the outer loop keeps going but the flag stays
        // true.
        boolean wasAlreadyAdded = false;

        List<Unit> units = mJob.getSite().getUnits();

        if (units != null && !units.isEmpty()) {
            for (Unit unit : units) {
                List<Device> devices = unit.getDevices();
                if (devices != null && !devices.isEmpty()) {
                    for (Device device : devices) {
                        if (device.getDeviceType() != null && device.getDeviceType().getCode() != null && device.getDeviceType().getCode().equals(deviceType.getCode())) {
                            if (device.getHardwareId() != null && device.getHardwareId().equals(editTextHardwareId.getText().toString())) {
                                if (currentDeviceToEdit == null) {
                                    wasAlreadyAdded = true;
                                    break;
                                }
                                else if (!currentDeviceToEdit.getId().equals(device.getId())) {
                                    wasAlreadyAdded = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return wasAlreadyAdded;
    }

    /**
     * Run form validation and show any pertinent errors to the user
     */
    protected boolean validateForm(Unit unit, boolean hasAtLeastOneUnit, Unit currentUnit) {
        // The ERP check runs first because it resolves the device type and sets which fields are
        // visible. When it fails, the other validators are skipped; validateErp has already hidden
        // their fields and errors.
        boolean isValidField = validateErp(hasAtLeastOneUnit);
        if (isValidField){
            // Every field is validated so that all errors are shown at once
            return validateHardwareId() & validateSerialNumber() & validatePhoneNumber(unit, currentUnit) & validateUnitSelection();
        } else {
            return false;
        }
    }

    /**
     * Validate device been unit extension or not, validate the reference erp and detects the device type
     */
    protected boolean validateErp(boolean hasAtLeastOneUnit) {
        // An ERP reference with no matching device type hides every dependent field and its error,
        // so stale messages do not remain.
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());
        if (deviceType == null) {
            setErrorOnERP(getString(R.string.device_details_material_unknown));
            hideShowHardwareIdFields(View.GONE);
            layoutErrorHardwareId.setVisibility(View.GONE);
            hideShowSerialNumberFields(View.GONE);
            layoutErrorSerialNumber.setVisibility(View.GONE);
            // hasAtLeastOneUnit decides whether the manual phone button is hidden along with the
            // phone field.
            if (hasAtLeastOneUnit){
                hideShowPhoneNumberFieldsAndManualButton(View.GONE);
            } else {
                hideShowPhoneNumberFields(View.GONE);
            }
            layoutErrorPhone.setVisibility(View.GONE);
            hideShowUnitSelection(View.GONE);
            return false;
        }
        else {
            removeErrorOnERP();
            textViewMaterialName.setText(getDeviceTypeDescription(deviceType));
            textViewMaterialName.setVisibility(View.VISIBLE);
            hideShowHardwareIdFields(View.VISIBLE);
            // A unit extension uses the IMEI as hardware id and shows the phone number of its sim card
            if (deviceType.isUnitExtension()) {
                // The hardware id label reads IMEI for unit extensions; the serial number field is
                // neither shown nor hidden in this branch.
                textViewHardwareId.setText(getString(R.string.device_details_imei));
                if (hasAtLeastOneUnit){
                    hideShowPhoneNumberFieldsAndManualButton(View.VISIBLE);
                } else {
                    hideShowPhoneNumberFields(View.VISIBLE);
                }
                hideShowUnitSelection(View.GONE);
            }
            // Here it's easier, we only need to select in what unit it's being added
            else {
                // For an ordinary device the serial number is shown, the hardware id is labelled
                // as a radio id, and the phone field is hidden.
                hideShowSerialNumberFields(View.VISIBLE);
                textViewHardwareId.setText(getString(R.string.device_details_radio_id));
                if (hasAtLeastOneUnit){
                    hideShowPhoneNumberFieldsAndManualButton(View.GONE);
                } else {
                    hideShowPhoneNumberFields(View.GONE);
                }
                // Show the units picker button with a list of the available units to select
                List<Unit> units = mJob.getSite().getUnits();
                hideShowUnitSelection(View.VISIBLE);
                // The picker is shown but enabled only with more than one unit. With one unit,
                // loadUnitsForButton has already selected it.
                buttonUnitSelection.setEnabled(units != null && units.size() > 1);
            }
            return true;
        }
    }

    /**
     * Validate hardware id field and show any pertinent errors to the user
     */
    protected boolean validateHardwareId() {
        // deviceType may be null; Utils.isHardwareIdValid decides the result. The message includes
        // the type's hardware id pattern, or an empty string when no type matched.
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());
        if (!Utils.isHardwareIdValid(deviceType, editTextHardwareId.getText().toString())) {
            setErrorOnHardwareId(String.format(getString(R.string.error_invalid_hardware_id), deviceType != null ? deviceType.getRegExHardwareId() : ""));
            return false;
        } else {
            removeErrorOnHardwareId();
            return true;
        }
    }

    /**
     * Validate serial number field and show any pertinent errors to the user
     */
    protected boolean validateSerialNumber() {
        // A serial number is required only for device types that are not unit extensions; with an
        // unknown type the check passes and clears the error.
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());
        // check only if serial number is empty
        if (deviceType != null && !deviceType.isUnitExtension() && editTextSerialNumber.getText().toString().isEmpty()) {
            setErrorOnSerialNumber(getString(R.string.error_empty_serial_number));
            return false;
        } else {
            removeErrorOnSerialNumber();
            return true;
        }
    }

    /**
     * Validate phone number field and show any pertinent errors to the user
     */
    protected boolean validatePhoneNumber(Unit unit, final Unit currentUnit) {
        // Only unit extensions are checked. A SIM already used by another unit, or a number that
        // cannot be formatted, shows a warning but still returns true. An empty phone fails only
        // when the unit type supports SMS or its communication type cannot be determined.
        boolean validationOk = true;
        String phoneNumberErrorMessage;
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());
        if (deviceType != null && deviceType.isUnitExtension()) {
            if (!editTextPhoneNumber.getText().toString().isEmpty()) {
                CustomTuple<Boolean, Boolean> simCardExists = Utils.simCardAlreadyUsedByAnotherUnit(unit, editTextPhoneNumber.getText().toString(), mJob.getApiId(), mJob.getUser().getId(), currentUnit);
                if (simCardExists.getX()) {
                    // The tuple's second flag separates a number held by the unit being replaced
                    // from one held by any other unit; both are warnings.
                    if (simCardExists.getY()) {
                        setErrorOnPhone(getString(R.string.device_details_error_phone_number_used_by_unit_to_be_replaced), false);
                    } else {
                        setErrorOnPhone(getString(R.string.device_details_error_phone_number_duplicated), false);
                    }
                    // The early return keeps the warning visible, because the shared exit at the
                    // end would clear the phone error.
                    return true;
                }
                String phoneNumberInternationalCode = Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false);
                if (phoneNumberInternationalCode == null) {
                        phoneNumberErrorMessage = getString(R.string.error_invalid_phone_number);
                        setErrorOnPhone(phoneNumberErrorMessage, false);
                        return true;
                    }
                removeErrorOnPhone();
            } else {
                UnitType unitType = UnitType.findUnitTypeByDeviceType(deviceType);
                if (unitType != null){
                    Boolean supportsSMS = unitType.supportsSmsCommunicationType();

                    // A null SMS support value means the communication type could not be loaded,
                    // which is shown as an error and fails validation.
                    if (supportsSMS == null) {
                        setErrorOnPhone(getString(R.string.device_list_error_cannot_load_communication_type), true);
                        return false;
                    }else if (supportsSMS){
                        validationOk = false;
                        setErrorOnPhone(getString(R.string.error_empty_phone_number), true);
                    }
                }else {
                    validationOk = false;
                    setErrorOnPhone(getString(R.string.device_list_error_cannot_load_communication_type), true);
                }
            }
        }
        // Reached for a valid non-empty phone, for non-extension types, and for an empty phone
        // whose unit type does not use SMS; each clears the phone error.
        if (validationOk) {
            removeErrorOnPhone();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validate unit selection field and show any pertinent errors to the user
     */
    protected boolean validateUnitSelection() {
        // Unit extensions need no unit choice. Other types need at least one site unit; with a
        // single unit any selection is accepted. No error is displayed by this method.
        DeviceType deviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());
        if (deviceType == null || !deviceType.isUnitExtension()) {
            List<Unit> units = mJob.getSite().getUnits();
            if (units != null && !units.isEmpty()) {
                if (units.size() > 1) {
                    // With several units, the index must lie within unitsForSelection. Example: 3
                    // units and selectedIndexUnit 3, or -1, gives false.
                    if (selectedIndexUnit == -1 || unitsForSelection == null || unitsForSelection.isEmpty() || unitsForSelection.size() - 1 < selectedIndexUnit) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Shows the no-connectivity warning as a side effect before returning false, so callers need
     * not show their own message.
     */
    protected boolean HasInternetConnection() {
        if (!Utils.isInternetAvailable(getActivity())) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.warning_title), getString(R.string.error_no_connectivity));
            return false;
        } else {
            return true;
        }
    }
}
