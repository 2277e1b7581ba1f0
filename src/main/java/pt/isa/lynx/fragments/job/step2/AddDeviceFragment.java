/*
 * Runs the screen that adds a device to the current job's site, or replaces an existing device,
 * with the fields filled by QR scan, by the online device search, or by hand. Saving starts in
 * saveOperation, which validates the form and then checks the device type found from the ERP
 * reference: a unit-extension type goes to saveUnit, which creates a new Unit with its Device, and
 * any other type goes to saveDevice, which attaches a new Device to a unit already on the site.
 * For one unit type, saveUnit first runs a network coverage check. That check uses a confirmation
 * dialog, a loader, and a 240-second timer that polls unit last values every 15 seconds; the
 * GetUnitLastValuesEvent handler turns the answer into a signal modal, which may call
 * saveUnit(true). The flags stopHandleReceivedResponses and isCheckingValidationOnline are shared
 * between the timer, the event handler and the stop helpers. The fragment registers on the event
 * bus while wiring its listeners and unregisters in onDestroy.
 */
package pt.isa.lynx.fragments.job.step2;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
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

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.ScanQrCodeActivity;
import pt.isa.lynx.fragments.job.common.loader.ILoaderListener;
import pt.isa.lynx.fragments.job.common.loader.LoaderDialogFragment;
import pt.isa.lynx.fragments.job.step2.common.ADeviceLogic;
import pt.isa.lynx.fragments.job.step4.SetupUtils;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.SimCard;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.UnitType;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.enums.ErrorCodes;
import pt.isa.lynx.network.events.GetDevicesElasticEvent;
import pt.isa.lynx.network.events.GetUnitLastValuesEvent;
import pt.isa.lynx.network.models.LastValue;
import pt.isa.lynx.network.models.PaginationEntity;
import pt.isa.lynx.network.requests.GetUnitLastValuesRequest;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.utils.qrcode.QrCodeTypeEnum;
import java.net.HttpURLConnection;

/**
 * The view fields, saveButton, mJob, progressDialog and the unit selection state used here are
 * inherited from ADeviceLogic. onCreateView must assign the view fields before any listener,
 * validation or save path reads them.
 */
public class AddDeviceFragment extends ADeviceLogic {

    /**
     * Passed to setFragmentName in onCreate.
     */
    private final static String FRAGMENTNAME = "AddDevice";

    /**
     * Compared with contains, so a measurement point type code matches if it holds this text
     * anywhere, not only at its start.
     */
    private final static String UNDERGROUND_TANK_PREFIX = "UNDERGROUND";

    /**
     * Both values are read from the fragment arguments. The save paths treat the screen as a
     * replacement only when isToReplace is true, and most of those checks also require
     * deviceToReplace to be non-null.
     */
    private boolean isToReplace = false;
    private Device deviceToReplace;

    /**
     * When true, the GetUnitLastValuesEvent handler ignores incoming events. StopCountDownTimer
     * and the timer's onFinish set it, and ValidateNetworkCoverage clears it just before starting
     * the timer, so responses that arrive after a check has stopped show no dialog.
     */
    private boolean stopHandleReceivedResponses = false;

    /**
     * Created once in registerSpecificListeners and handed to every LoaderDialogFragment built by
     * ValidateNetworkCoverage.
     */
    private ILoaderListener loaderListener;
    private LoaderDialogFragment loaderDialog;
    /**
     * Because the field is static, all instances share it. Each registerSpecificListeners call
     * replaces it with a timer whose callbacks use the newest instance's fields.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Set to true while a last-values request is queued and not yet answered. onTick skips sending
     * while it is true, and the event handler clears it at the end. For example, if an answer
     * takes 20 seconds, the tick at 15 seconds sends nothing and the next request goes out on a
     * later tick.
     */
    private boolean isCheckingValidationOnline = false;

    /**
     * Both values are set by ValidateNetworkCoverage before the timer starts, and onTick reads
     * them on every tick. The timer must not start before they are set, or unitTypeForLastValues
     * would be null.
     */
    private UnitType unitTypeForLastValues;
    private String startDateForLastValues;

    /**
     * Static bus obtained from SessionsManager; onDestroy unregisters from it only when it has
     * been set.
     */
    private static Bus mEventBus;

    /**
     * Stores the device id and the replace flag as arguments; loadArgumentsDataToReplace reads
     * them back in onCreateView. The id is packed as a primitive long.
     */
    public static AddDeviceFragment newInstance(Long deviceId, boolean isToReplace) {
        AddDeviceFragment fragment = new AddDeviceFragment();
        Bundle args = new Bundle();
        args.putLong(BundleKey.DEVICEID.toString(), deviceId);
        args.putBoolean(BundleKey.ISTOREPLACE.toString(), isToReplace);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so all inputs travel
     * in the arguments Bundle instead.
     */
    public AddDeviceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFragmentName(FRAGMENTNAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass view, if any, is discarded; this method inflates and returns its own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // Set title in ActionBar for Activity
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.getString(R.string.device_add_title));

        //This will load layout for Fragment
        View rootView = inflater.inflate(R.layout.fragment_device_details, container, false);

        // region Get references from View
        editTextERP = (EditText)rootView.findViewById(R.id.editTextERP);
        textViewMaterialName = (TextView)rootView.findViewById(R.id.textViewMaterialName);
        layoutErrorERP = (LinearLayout)rootView.findViewById(R.id.layoutErrorERP);
        // Each error block is an included layout that reuses the id textMessageError, so the
        // lookup has to go through the include's own view to reach the right one.
        textERPMessageError = (TextView)rootView.findViewById(R.id.includeERPError).findViewById(R.id.textMessageError);

        textViewHardwareId = (TextView)rootView.findViewById(R.id.textViewHardwareId);
        editTextHardwareId = (EditText)rootView.findViewById(R.id.editTextHardwareId);
        layoutErrorHardwareId = (LinearLayout)rootView.findViewById(R.id.layoutErrorHardwareId);
        textHardwareIdMessageError = (TextView)rootView.findViewById(R.id.includeHardwareIdError).findViewById(R.id.textMessageError);

        textViewSerialNumber = (TextView)rootView.findViewById(R.id.textViewSerialNumber);
        editTextSerialNumber = (EditText)rootView.findViewById(R.id.editTextSerialNumber);
        layoutErrorSerialNumber = (LinearLayout)rootView.findViewById(R.id.layoutErrorSerial);
        textSerialNumberMessageError = (TextView)rootView.findViewById(R.id.includeSerialNumberError).findViewById(R.id.textMessageError);

        textViewPhone = (TextView)rootView.findViewById(R.id.textViewPhone);
        editTextPhoneNumber = (EditText)rootView.findViewById(R.id.editTextPhoneNumber);
        layoutErrorPhone = (LinearLayout)rootView.findViewById(R.id.layoutErrorPhone);
        // The phone error include is kept in a local variable because both its message text and
        // its warning image are needed.
        View includePhoneError = (View)rootView.findViewById(R.id.includePhoneError);
        textPhoneNumberMessageError = (TextView)includePhoneError.findViewById(R.id.textMessageError);
        imagePhoneError = (ImageView)includePhoneError.findViewById(R.id.imageWarning);

        buttonUnitSelection = (BootstrapButton)rootView.findViewById(R.id.buttonUnitSelection);
        buttonsReplaceManual = (LinearLayout)rootView.findViewById(R.id.buttonsReplaceManual);
        // In this screen the scan and manual-edition buttons are shown, so the user picks how the
        // fields get filled.
        buttonsReplaceManual.setVisibility(View.VISIBLE);
        buttonScanQrCode = (BootstrapButton)rootView.findViewById(R.id.buttonScanQrCode);
        buttonManualEdition = (BootstrapButton)rootView.findViewById(R.id.buttonManualEdition);
        // endregion

        // Specific logic for Add View
        hideSomeFields();
        // Fields start disabled; they become editable only through the manual-edition button. The
        // scan button disables them again.
        disableAllFields();
        registerSpecificListeners();

        loadUnitsForButton();
        // This runs last so that in replace mode its title overrides the add title set at the
        // start of this method.
        loadArgumentsDataToReplace();

        return rootView;
    }

    /**
     * Reads the arguments written by newInstance. The replace title is shown only when the flag is
     * set and a Device with that id exists.
     */
    private void loadArgumentsDataToReplace() {
        if(getArguments() != null) {
            long deviceId = getArguments().getLong(BundleKey.DEVICEID.toString());
            isToReplace = getArguments().getBoolean(BundleKey.ISTOREPLACE.toString());

            // The null check below also covers an id that matches no stored device; in that case
            // deviceToReplace stays null.
            deviceToReplace = Device.findById(Device.class, deviceId);

            if(isToReplace && deviceToReplace != null) {
                // Set replace title in ActionBar
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.getString(R.string.device_replace_title));
            }
        }
    }

    /**
     * Register Listener specific to this View
     */
    private void registerSpecificListeners() {

        // The shared listeners are attached first; the watchers below then add a handleValidations
        // call on every edit of the four fields.
        registerCommonListeners();

        editTextERP.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs handleValidations, so the save menu item tracks the current
                // form state.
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
                handleValidations();

                // handleValidations runs on the text as typed, before Utils.ReplaceZerosByPlus is
                // applied to the field.
                Utils.ReplaceZerosByPlus(editTextPhoneNumber);
            }
        });

        buttonUnitSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog lists unitsHardwareIdItems and preselects selectedIndexUnit, so
                // reopening it shows the last choice.
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.device_select_unit_dialog_title))
                        .items(unitsHardwareIdItems)
                        .itemsCallbackSingleChoice(selectedIndexUnit, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Accepts only an index inside unitsForSelection. With 3 units,
                                // size()-1 is 2, so which values 0 to 2 update the selection and
                                // the button label; any other value leaves them unchanged.
                                // Validation still runs in both cases.
                                if (unitsForSelection != null && !unitsForSelection.isEmpty() && unitsForSelection.size()-1 >= which) {
                                    selectedIndexUnit = which;
                                    buttonUnitSelection.setText(getString(R.string.device_button_to_select_unit, unitsForSelection.get(which).getHardwareId()));
                                }

                                handleValidations();

                                // Returning true tells MaterialDialog to accept the chosen item.
                                return true;
                            }
                        })
                        .negativeText(getString(R.string.device_select_unit_dialog_button_back))
                        .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                        .show();
            }

        });

        buttonScanQrCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are locked before the scanner starts, so values come from the scan result
                // handled with REQUEST_CODE.
                disableAllFields();

                Intent i = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
                startActivityForResult(i, REQUEST_CODE);
            }
        });

        buttonManualEdition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlocks all four fields for typing and moves focus to the ERP field.
                enableAllFields();
            }
        });

        // Register to Event Bus to be notified when background jobs finish
        mEventBus = SessionsManager.getInstance().getEventBus();
        // Registration is needed for the two @Subscribe handlers below to receive search and
        // last-values events. onDestroy undoes it.
        mEventBus.register(this);

        // onCancelLoader stops polling, closes the loader and returns the user to the coverage
        // confirmation dialog. onCancelTimeout stops polling and shows the no-signal modal,
        // leaving the loader to close itself.
        this.loaderListener = new ILoaderListener() {
            @Override
            public void onCancelLoader() {
                StopCountDownTimer();
                StopAndDismissLoaderDialog();
                StartNetworkValidationProcess();
            }

            @Override
            public void onCancelTimeout() {
                StopCountDownTimer();
                ShowModalNoSignal();
            }
        };

        // runs for 240 seconds, checking the last coverage every 15 seconds
        countDownTimer = new CountDownTimer(240000, 15000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isCheckingValidationOnline) {
                    isCheckingValidationOnline = true;
                    // The hardware id is read from the field on each tick, while the unit type and
                    // start date stay fixed for the whole check.
                    LynxApp.getJobManager().addJob(new GetUnitLastValuesRequest(editTextHardwareId.getText().toString(), unitTypeForLastValues.getApiId(), startDateForLastValues));
                }
            }

            @Override
            public void onFinish() {
                // Setting the flag first makes the handler drop any answer that arrives after the
                // time is up. The user then sees the no-signal modal.
                stopHandleReceivedResponses = true;
                StopAndDismissLoaderDialog();
                ShowModalNoSignal();
            }
        };

    }

    /**
     * Event for catching the job results
     * @param event Event Class
     */
    @Subscribe
    public void onEvent(GetDevicesElasticEvent event) {
        // Dismissed before any check, so every outcome clears the progress dialog, whether the
        // search found a device or not.
        progressDialog.dismiss();

        PaginationEntity result = event.getResult();
        // The page list is cast to an array of network Device models. A successful search with an
        // empty list falls through to the not-found branch.
        if(event.isSuccess() && result != null && result.getList() != null && ((pt.isa.lynx.network.models.Device[])result.getList()).length > 0) {
            // if only 1 device was found -> in this case we can fill the form with the info
            if(((pt.isa.lynx.network.models.Device[])result.getList()).length == 1) {
                pt.isa.lynx.network.models.Device device = ((pt.isa.lynx.network.models.Device[])result.getList())[0];

                if(device.getHardwareId() != null && !device.getHardwareId().isEmpty()) {
                    // The error is cleared before the text is set; setting the text also fires the
                    // watcher, so handleValidations re-runs.
                    removeErrorOnHardwareId();
                    editTextHardwareId.setText(device.getHardwareId());
                }

                if(device.getDeviceType() != null && device.getDeviceType().getCode() != null) {
                    // The server device type code is mapped to the local DeviceType, and the ERP
                    // field shows that type's ERP reference. An unknown code leaves the ERP field
                    // as it was.
                    DeviceType deviceType = DeviceType.findByCode(device.getDeviceType().getCode());

                    if(deviceType != null){
                        removeErrorOnERP();
                        editTextERP.setText(deviceType.getReferenceERP());
                    }
                }

                // The phone number is taken from the device's unit SIM card and set only when it
                // is non-empty.
                if(device.getUnit() != null && device.getUnit().getSimCard() != null && device.getUnit().getSimCard().getNumber() != null && !device.getUnit().getSimCard().getNumber().isEmpty()) {
                    editTextPhoneNumber.setText(device.getUnit().getSimCard().getNumber());
                }
            } else {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.device_search_online_dialog_title),
                        getString(R.string.device_search_online_multiple_units_found));
            }
        } else {
            // The extra parameter tells which barcode type started the search. For the two WESROC
            // types the handler asks the user for the missing data and returns, so the generic
            // not-found dialog is skipped.
            if(event.getExtraParameter() != null && event.getExtraParameter() instanceof QrCodeTypeEnum) {
                QrCodeTypeEnum extraParameter = (QrCodeTypeEnum)event.getExtraParameter();

                if(extraParameter == QrCodeTypeEnum.WESROCStmBarcode) {
                    AskForWesrocStmHardwareId();
                    return;
                } else if(extraParameter == QrCodeTypeEnum.WESROCBarcode) {
                    AskForWesrocDeviceType(false);
                    return;
                }
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(getResources().getString(R.string.error_title));
            // event.getField() is shown in the message so the user sees which value found nothing.
            builder.content(getResources().getString(R.string.device_search_online_not_found, event.getField()));
            builder.positiveText(getResources().getString(R.string.dialog_ok_button));
            builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
            builder.show();
        }
    }

    /**
     * Event for catching the job results
     * @param event Event Class
     */
    @Subscribe
    public void onEvent(GetUnitLastValuesEvent event) {
        // Events that arrive after a check was stopped are dropped here. The method then returns
        // without clearing isCheckingValidationOnline; ValidateNetworkCoverage resets that flag
        // when a new check starts.
        if(stopHandleReceivedResponses) {
            return;
        }

        boolean showErrorCommunication = false;
        boolean hasValidReceivedInfo = false;
        String errorDescription = null;

        if (event.isSuccess()) {
            // A successful answer with no last values sets no flag and shows nothing, so the timer
            // keeps polling on later ticks.
            if(event.getResult() != null && event.getResult().getLastValues() != null && event.getResult().getLastValues().length > 0) {

                hasValidReceivedInfo = true;

                // Finds the lowest network percentage over all last values. For 80, 35 and 60 it
                // ends at 35. If any value has a null percentage, the loop stops and the result is
                // treated as not yet valid, so polling continues.
                Float lowerQuality = null;
                for(LastValue lastValue : event.getResult().getLastValues()) {
                    if(lastValue.getNetworkPercentage() == null) {
                        hasValidReceivedInfo = false;
                        break;
                    }

                    if(lowerQuality == null) {
                        lowerQuality = lastValue.getNetworkPercentage();
                    } else {
                        if(lowerQuality > lastValue.getNetworkPercentage()) {
                            lowerQuality = lastValue.getNetworkPercentage();
                        }
                    }
                }

                if(hasValidReceivedInfo) {
                    // The check ends only once every last value has a percentage; the timer and
                    // loader are then stopped before the result modal appears.
                    StopCountDownTimer();
                    StopAndDismissLoaderDialog();

                    // if all the units found have a signal quality, we check what is the lower one
                    // because this will be the one we want to represent to the end user
                    CustomTuple signalQualityFound = SetupUtils.MapSignalQualityToUserSentenceTranslation(getActivity().getApplicationContext(), lowerQuality);

                    // A LOW level opens the modal that lets the user save anyway or leave. Any
                    // other level opens the good-signal modal, whose only button saves.
                    if(signalQualityFound.getX() == SetupUtils.SignalQualityEnum.LOW) {
                        ShowModalLowSignal((String)signalQualityFound.getY());
                    } else {
                        ShowModalGoodSignal((String)signalQualityFound.getY());
                    }
                }
            }
        } else {
            // A 404 with an error code is split three ways. LAST_VALUE_UNIT_NOT_FOUND stops with
            // its own message. LAST_VALUE_MESSAGES_NOT_FOUND shows nothing and lets polling
            // continue. Any other code shows the generic error. Non-404 failures, or failures
            // without an error code, also show the generic error.
            if(event.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND && event.getError() != null && event.getError().getErrorCode() != null) {
                if(event.getError().getErrorCode().equals(ErrorCodes.LAST_VALUE_UNIT_NOT_FOUND.toString())) {
                    errorDescription = getResources().getString(R.string.sms_validate_online_error_unit_not_found);
                    showErrorCommunication = true;
                } else if(!event.getError().getErrorCode().equals(ErrorCodes.LAST_VALUE_MESSAGES_NOT_FOUND.toString())) {
                    showErrorCommunication = true;
                }
            } else {
                showErrorCommunication = true;
            }

            if(showErrorCommunication) {
                StopCountDownTimer();
                StopAndDismissLoaderDialog();

                // When no specific message was chosen, the text is built from the API error
                // carried by the event.
                if(errorDescription == null) {
                    errorDescription = Utils.parseApiErrorsFromValidationOrErrorMessage(event);
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(getResources().getString(R.string.error_title));
                builder.content(errorDescription);
                builder.positiveText(getResources().getString(R.string.dialog_ok_button));
                builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                builder.show();
            }
        }

        // Cleared after each handled event so the next tick may send another request.
        isCheckingValidationOnline = false;
    }

    /**
     * Handle the enable/disable of save button
     */
    private void handleValidations() {
        // saveButton stays null until the options menu is created, and the text watchers can fire
        // before that.
        if(saveButton != null) {
            Unit unitToExclude = null;

            if(isToReplace && deviceToReplace != null && deviceToReplace.getUnit() != null){
                unitToExclude = deviceToReplace.getUnit();
            }

            // The save item appears only when some data was entered and the form is valid. With
            // every field empty it stays hidden, whatever validateForm would return.
            if (hasInsertedNewData() && validateForm(null, false, unitToExclude)) {
                saveButton.setVisible(true);
            } else{
                saveButton.setVisible(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_device_add, menu);

        // The item is kept in saveButton and hidden until handleValidations finds the form ready.
        saveButton = menu.findItem(R.id.action_save_device);

        if(saveButton != null){
            saveButton.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Home and save are handled here; other items go to the superclass. The method returns
        // true in every case.
        switch (id){
            case android.R.id.home:
                goBackHandler();
                break;
            case R.id.action_save_device:
                saveOperation();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    /**
     * Only the four text fields are re-enabled; the unit selection button is not touched here.
     */
    private void enableAllFields() {
        Utils.enableDisableEditTextControl(editTextERP, true, getActivity());
        Utils.enableDisableEditTextControl(editTextHardwareId, true, getActivity());
        Utils.enableDisableEditTextControl(editTextSerialNumber, true, getActivity());
        Utils.enableDisableEditTextControl(editTextPhoneNumber, true, getActivity());
        editTextERP.requestFocus();
    }



    @Override
    public void onDestroy() {
        // Teardown unregisters from the bus, then stops polling (which also sets
        // stopHandleReceivedResponses) and closes any loader still showing.
        super.onDestroy();
        // Unregister from bus to avoid receiving events
        if(mEventBus != null) {
            mEventBus.unregister(this);
        }

        StopCountDownTimer();
        StopAndDismissLoaderDialog();
    }

    /**
     * Default back button handling
     */
    @Override
    public void onBackPressed() {
        // Back and the home arrow share goBackHandler, so both ask before discarding typed data.
        goBackHandler();
    }

    private void goBackHandler() {
        // If any counted field holds text, the unsaved-changes dialog is shown instead of leaving
        // at once.
        if(this.hasInsertedNewData()) {
            ((BaseActivity)getActivity()).showUnsavedChangesDialog(getActivity(), listenerChangesNotSaved);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The serial number and phone fields count only while visible, so text in a hidden field does
     * not trigger the unsaved-changes dialog. Hardware id and ERP always count.
     */
    private boolean hasInsertedNewData() {
        if(!editTextHardwareId.getText().toString().isEmpty()) {
            return true;
        }
        else if((editTextSerialNumber.getVisibility() == View.VISIBLE) && !editTextSerialNumber.getText().toString().isEmpty()) {
            return true;
        }
        else if(!editTextERP.getText().toString().isEmpty()) {
            return true;
        }
        else if((editTextPhoneNumber.getVisibility() == View.VISIBLE) && !editTextPhoneNumber.getText().toString().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * A tag passes when at least one hierarchy entry matches both its input type and its hardware
     * sub-index. A tag with either value set fails on a null or empty list. A tag with neither set
     * also fails on a null or empty list, because the loop never runs; on any non-empty list its
     * first entry matches.
     */
    private boolean supportsConfiguredInputs(Tag tag, List<HierarchyUnitTypeDeviceTypeInputType> unitTypeDeviceTypeInputTypes){
        if((tag.getInputType() != null || tag.getHardwareSubIndex() != null) &&
                (unitTypeDeviceTypeInputTypes == null || unitTypeDeviceTypeInputTypes.isEmpty())) {
            return false;
        }

        if(unitTypeDeviceTypeInputTypes != null) {
            for (HierarchyUnitTypeDeviceTypeInputType unitTypeDeviceTypeInputType : unitTypeDeviceTypeInputTypes) {
                if (supportInputType(tag.getInputType(), unitTypeDeviceTypeInputType.getInputType()) && supportHardwareSubIndex(tag.getHardwareSubIndex(), unitTypeDeviceTypeInputType.getInput())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null tag input type matches any entry. Otherwise the entry must have an input type with
     * the same code; a null entry type does not match.
     */
    private boolean supportInputType(InputType inputType, InputType inputTypeOfunitTypeDeviceInputType) {
        if(inputType == null) {
            return true;
        }

        if(inputTypeOfunitTypeDeviceInputType == null) {
            return false;
        }

        if(!inputType.getCode().equals(inputTypeOfunitTypeDeviceInputType.getCode())) {
            return false;
        }

        return true;
    }

    /**
     * A null sub-index matches any input. Otherwise the Integer is unboxed and compared by value,
     * so 2 against 2 passes and 2 against 3 fails.
     */
    private boolean supportHardwareSubIndex(Integer hardwareSubIndex, int input) {
        if(hardwareSubIndex == null) {
            return true;
        }

        if(hardwareSubIndex != input) {
            return false;
        }

        return true;
    }

    /**
     * Outside replace mode this always returns true. When replacing, the new type must have the
     * same unit-extension flag as the old device; that check is skipped if the old device has no
     * type. For a non-extension new type, every tag on the old device must be supported by the
     * hierarchy of the old unit's unit type and the new device type. Each failure shows a warning
     * and returns false.
     */
    private boolean replaceValidations() {
        if(isToReplace && deviceToReplace != null) {
            DeviceType newDeviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());

            if(deviceToReplace.getDeviceType() != null && (deviceToReplace.getDeviceType().isUnitExtension() != newDeviceType.isUnitExtension())) {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                        getString(R.string.error_replace_different_device_unit_extension));
                return false;
            }

            if(!newDeviceType.isUnitExtension()) {
                // The hierarchy is looked up for the old device's unit type combined with the new
                // device type, since the tags will move to the new device.
                List<HierarchyUnitTypeDeviceTypeInputType> unitTypeDeviceTypeInputTypes = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(deviceToReplace.getUnit().getUnitType(), newDeviceType);
                List<Tag> deviceTags = deviceToReplace.getTags();

                boolean hasTagNotSupportedByNewHierarchy = false;
                if (deviceTags != null && !deviceTags.isEmpty()) {
                    for (Tag deviceTag : deviceTags) {
                        if (!supportsConfiguredInputs(deviceTag, unitTypeDeviceTypeInputTypes)) {
                            hasTagNotSupportedByNewHierarchy = true;
                            break;
                        }
                    }
                }

                if (hasTagNotSupportedByNewHierarchy) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                            getString(R.string.error_replace_hierarchy_without_input_types));
                    return false;
                }
            }
        }

        return true;
    }

    // skipNetworkValidation saves the unit without running the network coverage check
    private void saveUnit(boolean skipNetworkValidation) {
        // The replacement checks run first; each of them shows its own warning before this method
        // returns.
        if(!replaceValidations()) {
            return;
        }

        DeviceType newDeviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());

        // The unit type comes from the device type's hierarchy. Without one there is nothing to
        // create, so the user gets an error.
        UnitType unitTypeOfDevice = UnitType.findUnitTypeByDeviceType(newDeviceType);
        if(unitTypeOfDevice == null) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                    getString(R.string.error_hierarchy_not_found));
            return;
        }

        // Stops with an error if unitWasAlreadyAdded reports this unit type and hardware id as
        // already present.
        if(unitWasAlreadyAdded(null, unitTypeOfDevice, editTextHardwareId)) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                    getString(R.string.error_unit_already_created));
            return;
        }

        // For the SC471 unit type, the first save attempt only opens the coverage check and
        // returns. Saving resumes through saveUnit(true) from the low- or good-signal modal.
        if(!skipNetworkValidation && (unitTypeOfDevice.getCode().equals(UnitTypesEnum.SC471.toString()))) {
            StartNetworkValidationProcess();
            return;
        }

        Unit unit = new Unit();
        Device device = new Device();

        // The new unit and its device are given the same hardware id from the field.
        unit.setHardwareId(editTextHardwareId.getText().toString());
        device.setHardwareId(editTextHardwareId.getText().toString());

        unit.setUnitType(unitTypeOfDevice);
        device.setDeviceType(newDeviceType);

        // The refurbished flag is derived by the device type from the ERP text as typed.
        device.setRefurbished(newDeviceType.IsRefurbished(editTextERP.getText().toString()));

        // An empty phone field leaves the unit without a SIM card.
        if(editTextPhoneNumber.getText().toString().isEmpty()){
            unit.setSimCard(null);
        }
        else{
            String solvedPhoneNumber = Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false);
            SimCard simCard;

            // When replacing, the old SIM card is reused only if its number equals the raw field
            // text. A number stored in another format than the one typed gets a new SimCard
            // instead.
            if(isToReplace && deviceToReplace.getUnit() != null && deviceToReplace.getUnit().getSimCard() != null &&
                    deviceToReplace.getUnit().getSimCard().getNumber() != null &&
                    deviceToReplace.getUnit().getSimCard().getNumber().equals(editTextPhoneNumber.getText().toString())){
                simCard = deviceToReplace.getUnit().getSimCard();
            }
            else{
                // When the formatted number is null, the raw text is stored as the SIM number. The
                // mobile network id is computed from both the formatted and the raw forms.
                simCard = new SimCard((solvedPhoneNumber != null) ? solvedPhoneNumber : editTextPhoneNumber.getText().toString());
                simCard.setMobileNetworkId(SimCard.getMobileNetworkId(solvedPhoneNumber, editTextPhoneNumber.getText().toString()));
            }

            // SIM card, unit and device are saved in that order, so each one is stored before the
            // next object refers to it.
            simCard.save();
            unit.setSimCard(simCard);
        }

        unit.save();
        device.setUnit(unit);
        device.save();

        // add unit to site
        mJob.getSite().addUnit(unit);
        mJob.getSite().save();

        // save job
        mJob.save();

        // When replacing, each device of the old unit loses its tags. Unit-extension devices are
        // deleted together with their unit. Every other device is moved onto the new unit and
        // saved.
        if(isToReplace && deviceToReplace.getUnit() != null) {
            List<Device> oldDevicesOfUnit = deviceToReplace.getUnit().getDevices();

            if(oldDevicesOfUnit != null && !oldDevicesOfUnit.isEmpty()) {
                for (Device oldDevice : oldDevicesOfUnit) {
                    List<Tag> oldTags = oldDevice.getTags();

                    if(oldTags != null && !oldTags.isEmpty()){
                        for(Tag oldTag : oldTags){
                            oldTag.delete();
                        }
                    }

                    if(oldDevice.isUnitExtension()) {
                        deleteUnitExtension(oldDevice);
                        continue;
                    }

                    oldDevice.setUnit(unit);
                    oldDevice.save();
                }
            }
        }

        // A replacement returns to the DevicesList back-stack entry; a plain add pops just this
        // screen.
        if(isToReplace){
            goBackToDevicesList();
        }
        else{
            goBack();
        }
    }

    /**
     * Creates a new Device on a unit that already exists on the site, after the replacement checks
     * and a duplicate check on device type and hardware id.
     */
    private void saveDevice() {
        if(!replaceValidations()) {
            return;
        }

        DeviceType newDeviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());

        if(deviceWasAlreadyAdded(null, newDeviceType, editTextHardwareId)) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                    getString(R.string.error_device_already_created));
            return;
        }

        Unit unit;
        List<Unit> units = mJob.getSite().getUnits();

        // A device needs a unit on the site, so an empty unit list tells the user to add a unit
        // first.
        if(units == null || units.isEmpty()) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                    getString(R.string.qr_code_add_unit_first));
            return;
        }

        // With one unit on the site it is used directly. Otherwise the id chosen in the unit
        // selection dialog is looked up, and an unknown id shows an error.
        if(units.size() == 1) {
            unit = units.get(0);
        } else{
            unit = Unit.findById(Unit.class, getIdUnitSelected());
            if(unit == null){
                showErrorMessage(getString(R.string.device_error_unknown_unit, getIdUnitSelected()));
                return;
            }
        }

        // The unit's type must be among the unit types allowed for the new device type, compared
        // by code. For example, if the allowed codes are A and B and the unit's type code is C,
        // the save stops with the hierarchy error.
        List<UnitType> unitTypesOfDeviceType = UnitType.findUnitTypesByDeviceType(newDeviceType);

        if(unit.getUnitType() == null || unitTypesOfDeviceType == null || unitTypesOfDeviceType.isEmpty()) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                    getString(R.string.error_hierarchy_not_found));
            return;
        }

        boolean validUnitFound = false;
        for(UnitType allowedUnitType : unitTypesOfDeviceType) {
            if(allowedUnitType.getCode().equals(unit.getUnitType().getCode())) {
                validUnitFound = true;
                break;
            }
        }

        if(!validUnitFound) {
            ((BaseActivity)getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title),
                    getString(R.string.error_hierarchy_not_found));
            return;
        }

        // When the replaced device sat on a different unit than the chosen one, the old unit's
        // original, sent-message and skip-validation flags are cleared. Each cleared flag triggers
        // its own save.
        if(deviceToReplace != null && deviceToReplace.getUnit() != null && deviceToReplace.getUnit().getId() != null && !deviceToReplace.getUnit().getId().equals(unit.getId())) {
            if(deviceToReplace.getUnit().isOriginal()){
                deviceToReplace.getUnit().setOriginal(false);
                deviceToReplace.getUnit().save();
            }

            if(deviceToReplace.getUnit().isSentMessage()){
                deviceToReplace.getUnit().setSentMessage(false);
                deviceToReplace.getUnit().save();
            }

            if(deviceToReplace.getUnit().isSkipValidation()){
                deviceToReplace.getUnit().setSkipValidation(false);
                deviceToReplace.getUnit().save();
            }
        }

        // The target unit gains a device, so the same three flags are cleared on it too.
        if(unit.isOriginal()){
            unit.setOriginal(false);
            unit.save();
        }

        if(unit.isSentMessage()){
            unit.setSentMessage(false);
            unit.save();
        }

        if(unit.isSkipValidation()){
            unit.setSkipValidation(false);
            unit.save();
        }

        Device device = new Device();
        device.setHardwareId(editTextHardwareId.getText().toString());
        // The serial number field is stored as the device reference.
        device.setReference(editTextSerialNumber.getText().toString());
        device.setDeviceType(newDeviceType);

        device.setRefurbished(newDeviceType.IsRefurbished(editTextERP.getText().toString()));
        device.setUnit(unit);
        device.save();

        // When replacing, the old device's tags move to the new device. Their SMS values, read
        // values, dates and network percentage are reset, and only then is the old device deleted,
        // so no tag is left pointing at a deleted device.
        if(isToReplace) {
            List<Tag> oldTags = deviceToReplace.getTags();

            if(oldTags != null && !oldTags.isEmpty()) {
                for(Tag oldTag : oldTags) {
                    oldTag.setValueSms(null);
                    oldTag.setValueSmsDate(null);
                    oldTag.setValueRead(null);
                    oldTag.setValueReadDate(null);
                    oldTag.setDevice(device);
                    oldTag.setNetworkPercentage(null);
                    oldTag.save();
                }
            }

            deviceToReplace.delete();
        }

        if(isToReplace){
            goBackToDevicesList();
        }
        else{
            goBack();
        }
    }

    /**
     * Acts only on unit-extension devices: their unit is deleted first, then the device itself. A
     * null device or a non-extension device is left alone.
     */
    private void deleteUnitExtension(Device unitExtensionDevice) {
        if(unitExtensionDevice != null && unitExtensionDevice.isUnitExtension() == true) {
            if(unitExtensionDevice.getUnit() != null) {
                unitExtensionDevice.getUnit().delete();
            }

            unitExtensionDevice.delete();
        }
    }

    /**
     * Does nothing without a job and site, and re-runs validateForm because this can be reached
     * from the menu item. In replace mode the old device's unit is passed as the unit to exclude.
     */
    public void saveOperation() {
        if(mJob == null || mJob.getSite() == null){
            return;
        }

        Unit unitToExclude = null;

        if(isToReplace && deviceToReplace != null && deviceToReplace.getUnit() != null){
            unitToExclude = deviceToReplace.getUnit();
        }

        if(!validateForm(null, false, unitToExclude)) {
            return;
        }

        DeviceType newDeviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());

        // if newDeviceType is UnitExtension, it creates a device and a unit
        if(newDeviceType.isUnitExtension()) {
            // false means the first pass may stop at the coverage check.
            saveUnit(false);
        } else { // else, it just creates a device atached to a previous created unit
            saveDevice();
        }
    }

    private void goBackToDevicesList() {
        // Flag 0 pops down to the DevicesList entry and leaves that entry on top.
        getFragmentManager().popBackStack("DevicesList", 0);
    }

    private void  goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Returns without a dialog when HasInternetConnection is false. The message gets extra text
     * once if any site measurement point type code contains the underground marker. Confirming
     * starts the coverage check; declining leaves the screen without saving the unit.
     */
    private void StartNetworkValidationProcess() {
        if(!HasInternetConnection()) {
            return;
        }

        String dialogMessage = getResources().getString(R.string.device_network_coverage_dialog_message);

        // sites with an underground tank get extra information in the message
        if(mJob != null && mJob.getSite() != null) {
            List<MeasurementPoint> measurementPoints = mJob.getSite().getMeasurementPoints();

            if(measurementPoints != null && measurementPoints.size() > 0) {
                for(MeasurementPoint point : measurementPoints) {
                    if(point.getMeasurementPointType() != null && point.getMeasurementPointType().getCode().contains(UNDERGROUND_TANK_PREFIX)) {
                        dialogMessage += " "+getResources().getString(R.string.device_network_coverage_dialog_message_extra_info);
                        break;
                    }
                }
            }
        }

        MaterialDialog dialogNetworkCoverage = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.device_network_coverage_dialog_title))
                .content(dialogMessage)
                .positiveText(getResources().getString(R.string.device_network_coverage_dialog_positive))
                .negativeText(getResources().getString(R.string.device_network_coverage_dialog_negative))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ValidateNetworkCoverage();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        goBack();
                    }
                })
                .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .build();

        // Dismiss modal only with buttons
        dialogNetworkCoverage.setCanceledOnTouchOutside(false);
        dialogNetworkCoverage.show();
    }

    /**
     * Resolves the unit type again from the ERP field and records it, with the current UTC time in
     * ISO form, for the polling requests. It then shows a non-cancelable loader sized to 240
     * seconds and starts the timer.
     */
    private void ValidateNetworkCoverage() {
        DeviceType newDeviceType = DeviceType.findByReferenceERP(editTextERP.getText().toString());
        UnitType unitTypeOfDevice = UnitType.findUnitTypeByDeviceType(newDeviceType);

        if(unitTypeOfDevice == null) {
            showErrorMessage(getString(R.string.error_hierarchy_not_found));
            return;
        }

        unitTypeForLastValues = unitTypeOfDevice;
        startDateForLastValues = Utils.convertToISOStringFormatZFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

        loaderDialog = LoaderDialogFragment.newInstance(loaderListener, getString( R.string.device_network_coverage_loader_dialog_title),
                getString(R.string.device_network_coverage_loader_dialog_message),
                ((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? R.drawable.signal_cellular_2_black : R.drawable.signal_cellular_2_white,
                true, 240);

        loaderDialog.setCancelable(false);
        loaderDialog.show(getActivity().getFragmentManager(), "dialogNetworkCoverage");

        // Both flags are reset before start(), so the first tick sends a request and its answer is
        // not dropped.
        stopHandleReceivedResponses = false;
        isCheckingValidationOnline = false;
        countDownTimer.start();
    }

    /**
     * Offers to run the coverage check again, or to leave the screen without saving.
     */
    private void ShowModalNoSignal() {
        MaterialDialog dialogNetworkCoverage = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.device_network_coverage_no_signal_dialog_title))
                .content(getResources().getString(R.string.device_network_coverage_no_signal_dialog_message))
                .positiveText(getResources().getString(R.string.device_network_coverage_no_signal_dialog_positive))
                .negativeText(getResources().getString(R.string.device_network_coverage_no_signal_dialog_negative))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ValidateNetworkCoverage();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        goBack();
                    }
                })
                .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .build();

        // Dismiss modal only with buttons
        dialogNetworkCoverage.setCanceledOnTouchOutside(false);
        dialogNetworkCoverage.show();
    }

    /**
     * The signal text goes through Html.fromHtml, so markup in it is rendered. Confirming saves
     * with the check skipped; declining leaves the screen without saving.
     */
    private void ShowModalLowSignal(String infoFound) {
        MaterialDialog dialogNetworkCoverage = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.device_network_coverage_low_signal_dialog_title))
                .content(Html.fromHtml(infoFound))
                .positiveText(getResources().getString(R.string.device_network_coverage_low_signal_dialog_positive))
                .negativeText(getResources().getString(R.string.device_network_coverage_low_signal_dialog_negative))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        saveUnit(true);
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        goBack();
                    }
                })
                .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .build();

        // Dismiss modal only with buttons
        dialogNetworkCoverage.setCanceledOnTouchOutside(false);
        dialogNetworkCoverage.show();
    }

    /**
     * There is only a positive button, and it saves the unit with the check skipped.
     */
    private void ShowModalGoodSignal(String infoFound) {
        MaterialDialog dialogNetworkCoverage = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.device_network_coverage_good_signal_dialog_title))
                .content(infoFound)
                .positiveText(getResources().getString(R.string.device_network_coverage_good_signal_dialog_positive))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        saveUnit(true);
                    }
                })
                .theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .build();

        // Dismiss modal only with buttons
        dialogNetworkCoverage.setCanceledOnTouchOutside(false);
        dialogNetworkCoverage.show();
    }

    /**
     * Stops the loader's own countdown and dismisses it only if it is showing.
     * dismissAllowingStateLoss lets this run after the state has been saved, as it can from
     * onDestroy.
     */
    private void StopAndDismissLoaderDialog() {
        if(loaderDialog != null) {
            loaderDialog.stopCountDownTimer();

            if(loaderDialog.getDialog() != null && loaderDialog.getDialog().isShowing()) {
                loaderDialog.dismissAllowingStateLoss();
            }
        }
    }

    private void StopCountDownTimer() {
        // The flag is set before cancelling, so an answer still in flight is ignored even though
        // the timer cannot recall it.
        stopHandleReceivedResponses = true;
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
