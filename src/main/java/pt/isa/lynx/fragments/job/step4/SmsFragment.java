/*
 * Runs the connection-validation step of a field job for one unit. It shows one list row per tag
 * of the unit's devices and gets readings either by SMS through the smslib proxies or from the
 * server ("validate online"). It stores those readings on the local Unit and Tag records and
 * decides where navigation goes next. The online path chains GetUserMeRequest,
 * InitiateProtocolActivationRequest and a CountDownTimer that polls GetUnitLastValuesRequest, with
 * replies arriving in @Subscribe handlers on the session event bus. The SMS path sends a setup or
 * wake-up/info message, and the proxy answers through messageListener. Both paths update the
 * shared devicesAdapter rows, the header views and mUnit, then run the faulty-equipment checks.
 */
package pt.isa.lynx.fragments.job.step4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dd.processbutton.iml.ActionProcessButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.photosManager.PhotosActivity;
import pt.isa.lynx.activities.syncManager.LocalToApiMappers;
import pt.isa.lynx.fragments.job.BaseJobFragment;
import pt.isa.lynx.fragments.job.common.CustomerUtils;
import pt.isa.lynx.fragments.job.common.ObservationsFragment;
import pt.isa.lynx.fragments.job.common.PhotosManagementFragment;
import pt.isa.lynx.fragments.job.common.loader.PhotoStep;
import pt.isa.lynx.fragments.job.step6.FinishJobFragment;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.ConfigurationTemplatesDeviceTypesEnum;
import pt.isa.lynx.localstorage.enums.EquipmentType;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.enums.MeasurementPointAttributeKeysEnum;
import pt.isa.lynx.localstorage.enums.MeasurementPointTypeEnum;
import pt.isa.lynx.localstorage.enums.MeasurementUnitCategoryEnum;
import pt.isa.lynx.localstorage.enums.MessageInformationReceived;
import pt.isa.lynx.localstorage.enums.ProductType;
import pt.isa.lynx.localstorage.enums.Settings;
import pt.isa.lynx.localstorage.enums.SmsProtocol;
import pt.isa.lynx.localstorage.enums.SmsViewTypeEnum;
import pt.isa.lynx.localstorage.enums.UnitProtocol;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.ConfigurationTemplateDeviceType;
import pt.isa.lynx.localstorage.models.CustomerMeasurementUnit;
import pt.isa.lynx.localstorage.models.CustomerSetting;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FaultyEquipment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.MeasurementPointAttribute;
import pt.isa.lynx.localstorage.models.MeasurementUnit;
import pt.isa.lynx.localstorage.models.MobileNetwork;
import pt.isa.lynx.localstorage.models.SimCard;
import pt.isa.lynx.localstorage.models.Site;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.enums.ErrorCodes;
import pt.isa.lynx.network.enums.ExtraInformation;
import pt.isa.lynx.network.events.GetUnitLastValuesEvent;
import pt.isa.lynx.network.events.GetUserEvent;
import pt.isa.lynx.network.events.InitiateProtocolActivationEvent;
import pt.isa.lynx.network.models.LastValue;
import pt.isa.lynx.network.models.ManualReading;
import pt.isa.lynx.network.models.ProtocolActivation;
import pt.isa.lynx.network.models.UnitLastInfo;
import pt.isa.lynx.network.requests.GetUnitLastValuesRequest;
import pt.isa.lynx.network.requests.GetUserMeRequest;
import pt.isa.lynx.network.requests.InitiateProtocolActivationRequest;
import pt.isa.lynx.network.requests.SendManualReadingRequest;
import pt.isa.lynx.utils.CustomTupleH;
import pt.isa.lynx.utils.Preferences;
import pt.isa.lynx.utils.Utils;
import pt.isa.smslib.ILoggerProxy.LoggerCodec;
import pt.isa.smslib.ILoggerProxy.LoggerProxy;
import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerMessage;
import pt.isa.smslib.ILoggerProxy.interfaces.ILoggerProtocolLogic;
import pt.isa.smslib.ILoggerProxy.messages.Channel;
import pt.isa.smslib.ILoggerProxy.messages.Sensor;
import pt.isa.smslib.ILoggerProxy.messages.SetUpMessage;
import pt.isa.smslib.ILoggerProxy.messages.StatusMessage;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolIsa;
import pt.isa.smslib.ILoggerProxy.protocol.LoggerProtocolRepsol;
import pt.isa.smslib.TekelekProxy.TekelekCodec;
import pt.isa.smslib.TekelekProxy.TekelekProxy;
import pt.isa.smslib.TekelekProxy.interfaces.ITekelekMessage;
import pt.isa.smslib.TekelekProxy.interfaces.ITekelekProtocolLogic;
import pt.isa.smslib.TekelekProxy.messages.InfoMessage;
import pt.isa.smslib.TekelekProxy.protocol.TekelekProtocol;
import pt.isa.smslib.commons.enums.ProxyType;
import pt.isa.smslib.commons.enums.TypeProtocol;
import pt.isa.smslib.commons.interfaces.IMessage;
import pt.isa.smslib.commons.interfaces.IMessageListener;
import pt.isa.smslib.commons.interfaces.IProtocolLogic;
import pt.isa.smslib.commons.interfaces.ISMSBroadcast;
import pt.isa.smslib.commons.smsengine.SmsBroadcast;
import java.text.DateFormat;
import java.net.HttpURLConnection;

/**
 * Fragment for one unit, picked by the UNITSID argument; the VIEW_MESSAGE_TYPE argument chooses
 * between the setup view, which restores stored readings into the rows and header, and the status
 * view, whose rows start as not sent.
 */
public class SmsFragment extends BaseJobFragment {

    /**
     * Also the prefix of getFragmentName, joined with the static title.
     */
    private final static String TAG = "SMS";
    /**
     * Chooses between the send-SMS and validate-online buttons and lets GoToNextFragmentHandler
     * skip the unknown-number check; it is assigned in onResume before it is read.
     */
    private boolean supportsSms;
    private FieldOperation mJob;
    /**
     * Row state list shared by reference with DeviceAdapter; the fill, clean and status methods
     * change these entries in place and then call notifyDataSetChanged so the list redraws.
     */
    private List<DataAdapter> devicesAdapter;
    private ListView mListView;
    private BootstrapButton buttonNext;
    private BootstrapButton buttonBack;
    private ActionProcessButton buttonSendSms;
    private ActionProcessButton buttonValidateOnline;
    private ProductType mProductType;
    /**
     * Filled by the send button listener from the logged user's phone, reformatted; it later
     * becomes the TEL part of the setup message.
     */
    private String myPhoneNumber;
    private TextView textMemoryState;
    private TextView textStatusMessage;
    private TextView textProtocolUsed;
    private ProgressBar progressBar;

    private ImageView batteryLevelImage;
    private TextView batteryLevelValue;
    private ImageView networkSignalImage;
    private TextView networkSignalValue;
    /**
     * Resource array whose indexes 0, 1 and 2 are mapped to SmsProtocol I, R and TEKELEK by
     * saveProtocolUsed and loadValuesFromStorage, so the resource order must keep that mapping.
     */
    private String[] protocolItems;
    /**
     * Static, so it is shared by every instance: each onCreate replaces it through
     * registerListeners, and onDestroy cancels whichever timer is current at that moment.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Static reference to the session event bus; it is set and registered in registerListeners and
     * unregistered in onDestroy.
     */
    private static Bus mEventBus;
    /**
     * Static, so getFragmentName on any instance returns the unit id of the latest newInstance
     * call that had a non-null id.
     */
    private static String title = "";
    private OnFragmentInteractionListener mListener;

    private LinearLayout netBatLayout;
    private LinearLayout memStateLayout;
    private LinearLayout protocolLayout;
    private TextView protocolLabel;
    private TextView unitDescription;

    private View.OnClickListener buttonSensSmsListener;
    private View.OnClickListener buttonValidateOnlineListener;
    private View.OnClickListener buttonNextListener;
    private View.OnClickListener buttonBackListener;
    private AdapterView.OnItemClickListener smsRowListener;
    /**
     * Single callback object handed to whichever SMS proxy is created, so both proxy types report
     * through the same handlers.
     */
    private IMessageListener messageListener;
    /**
     * Stays null until an SMS is sent; once set, goBackHandler asks before leaving while it runs,
     * and its unknown-origin number feeds the navigation check.
     */
    private IProtocolLogic proxy;
    /**
     * Stays null until onCreateOptionsMenu runs; handlerMenuItems ignores calls made before then.
     */
    private Menu mMenu;
    /**
     * Localised text for the five-minute reply window, built in onCreate and placed into the sent
     * and being-sent status messages.
     */
    private String smsTimeout;
    private User user;
    /**
     * Stays null when the arguments are missing or the unit is not found; onResume then shows a
     * warning and stops before any view is filled.
     */
    private Unit mUnit;
    private String viewMessageType;
    /**
     * True while one poll request is in flight; onTick sends nothing more until the
     * GetUnitLastValuesEvent handler or HandleLastValuesEvents clears it, so at most one poll is
     * outstanding.
     */
    private boolean isCheckingValidationOnline = false;
    /**
     * Holds the last failed reply, or the partial-information event built locally; onFinish uses
     * null to mean a plain timeout and otherwise builds its error dialog from it.
     */
    private GetUnitLastValuesEvent lastEvent;
    /**
     * Set when the poll timer finishes, so that poll replies arriving later are dropped by the
     * GetUnitLastValuesEvent handler.
     */
    private boolean timeoutFired = false;
    /**
     * Date returned by a successful activation; it is passed to every poll request of that
     * validation run.
     */
    private String dateFromSmsValues = null;

    /**
     * Packs the view type and the optional unit id into the arguments that onCreate reads; a null
     * unitId leaves both the argument and the static title unchanged.
     */
    public static SmsFragment newInstance(SmsViewTypeEnum type, Long unitId) {
        SmsFragment fragment = new SmsFragment();
        Bundle args = new Bundle();
        args.putString(BundleKey.VIEW_MESSAGE_TYPE.toString(), type.toString());
        if(unitId != null){
            args.putLong(BundleKey.UNITSID.toString(), unitId);
            title = unitId.toString();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Row states: NOTSENT hides the status icon and text, LOADING shows the waiting text, RECEIVED
     * shows OK or asks for a manual reading, and INVALID shows the error text.
     */
    private enum StatusSms {LOADING, RECEIVED, INVALID, NOTSENT}

    @Override
    public String getFragmentName() {
        // For example, a fragment created with unit id 42 reports "SMS42"; the static title makes
        // this the same for every instance.
        return TAG + title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, viewMessageType, mUnit and mProductType all stay null and onResume
        // stops at its first matching guard.
        if (getArguments() != null) {
            viewMessageType = getArguments().getString(BundleKey.VIEW_MESSAGE_TYPE.toString());
            // Bundle.getLong returns 0 when UNITSID is absent, so the lookup then runs with id 0.
            Unit unit = Unit.findById(Unit.class, getArguments().getLong(BundleKey.UNITSID.toString()));
            if(unit != null){
                mUnit = unit;
                // The product type selects the message protocol, the header layout and the fill
                // and faulty-check methods throughout this class; when it is null, onResume stops
                // with a warning.
                mProductType = mUnit.getProductType();
            }
        }

        // 300000 ms converts to 5 minutes, the same length as the poll timer and the SMS reply
        // timeout used in sendSms.
        long minutes_5 = TimeUnit.MILLISECONDS.toMinutes(300000L);
        // The 5 is passed both as the plural quantity and as the format argument, giving text such
        // as "5 minutes".
        smsTimeout = getResources().getQuantityString(R.plurals.sms_timeout_format, (int) minutes_5, (int) minutes_5);

        // create listeners
        registerListeners();
    }

    /**
     * Registers with the event bus and builds every listener object; it must run before
     * onCreateView and onResume, which attach these objects to the buttons and the list.
     */
    private void registerListeners() {
        mEventBus = SessionsManager.getInstance().getEventBus();
        // After this, the @Subscribe methods below receive the user, activation and last-value
        // replies.
        mEventBus.register(this);
        buttonValidateOnlineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, validation cannot start, so the user is offered to skip it
                // instead.
                if(!Utils.isInternetAvailable(getActivity())){
                    showDialogToSkipValidateOnline();
                }else{
                    // Shortens the HTTP client timeout for this request only;
                    // onEvent(GetUserEvent) and onDestroy restore the default.
                    SessionsManager.SetHttpClientTimeout(10);
                    // Disables the button, shows the endless spinner and locks the menu and the
                    // next button until the reply arrives.
                    ChangeStatusValidateOnlineButton(false);
                    // The reply is judged in onEvent(GetUserEvent), which either opens the
                    // activation dialog or offers the skip.
                    GetUserMeRequest request = new GetUserMeRequest();
                    LynxApp.getJobManager().addJob(request);
                }
            }
        };
        // 300000 ms total with a tick every 15000 ms gives roughly 20 polling chances in five
        // minutes; StartValidateOnline starts it and a complete reply or HandleLastValuesEvents
        // cancels it early.
        countDownTimer = new CountDownTimer(300000, 15000) {
            @Override
            public void onTick(long l) {
                // Skips this tick while an earlier poll is unanswered, so slow replies do not pile
                // up requests.
                if (!isCheckingValidationOnline) {
                    isCheckingValidationOnline = true;
                    // Asks for the values sent since the activation date kept in
                    // dateFromSmsValues, using the unit's hardware id and the API id of its unit
                    // type.
                    GetUnitLastValuesRequest request = new GetUnitLastValuesRequest(mUnit.getHardwareId(), mUnit.getUnitType().getApiId(), dateFromSmsValues);
                    LynxApp.getJobManager().addJob(request);
                }
            }

            @Override
            public void onFinish() {
                // Set first, so a poll reply that lands after this point is ignored instead of
                // changing rows that already show the outcome.
                timeoutFired = true;

                // check if validation online is not concluded
                if (lastEvent == null) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.sms_validate_online_timeout_title),
                            getString(R.string.sms_validate_online_timeout_message));
                    // Every row is switched to the error state, because the timer ran out without
                    // a complete answer.
                    changeStatusSmsImages(StatusSms.INVALID);
                    ChangeStatusValidateOnlineButton(true);

                    // show the status message text
                    textStatusMessage.setText(getString(R.string.sms_validate_online_timeout_message));
                } else {
                    //Handle errors
                    String apiErrorMessageToShowDialog = null;
                    // A 404 carries one of two error codes: unit not found, which also flags the
                    // unit as unknown to the server, or messages not found.
                    if (lastEvent.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND && lastEvent.getError() != null && lastEvent.getError().getErrorCode() != null) {
                        if (lastEvent.getError().getErrorCode().equals(ErrorCodes.LAST_VALUE_UNIT_NOT_FOUND.toString())) {
                            // The flag is persisted by the mUnit.save() at the end of this branch.
                            mUnit.setUnknownByServer(true);
                            apiErrorMessageToShowDialog = getResources().getString(R.string.sms_validate_online_error_unit_not_found);
                        } else if (lastEvent.getError().getErrorCode().equals(ErrorCodes.LAST_VALUE_MESSAGES_NOT_FOUND.toString())) {
                            apiErrorMessageToShowDialog = getResources().getString(R.string.sms_validate_online_error_messages_were_not_found);
                        }
                    } else if (lastEvent.getStatusCode() == HttpURLConnection.HTTP_PARTIAL && lastEvent.getError() != null && lastEvent.getError().getErrorCode() != null
                            && lastEvent.getError().getErrorCode().equals(ErrorCodes.LAST_VALUE_MESSAGES_PARTIAL_INFORMATION.toString())) {
                        // The partial-information case is normally produced by the synthetic 206
                        // event that onEvent(GetUnitLastValuesEvent) stores when the required data
                        // is incomplete.
                        apiErrorMessageToShowDialog = getResources().getString(R.string.sms_validate_online_error_messages_partial_information);
                    }

                    // Falls back to the generic API error text when no specific code above
                    // matched.
                    if (apiErrorMessageToShowDialog == null) {
                        apiErrorMessageToShowDialog = Utils.parseApiErrorsFromValidationOrErrorMessage(lastEvent);
                    }

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title(getResources().getString(R.string.error_title));
                    builder.content(apiErrorMessageToShowDialog);
                    builder.positiveText(getResources().getString(R.string.dialog_ok_button));
                    // The dialog theme follows the activity: the light app theme gives
                    // Theme.LIGHT, and any other theme gives Theme.DARK; the same rule is repeated
                    // for every dialog in this class.
                    builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                    builder.show();

                    changeStatusSmsImages(StatusSms.INVALID);
                    textStatusMessage.setText(apiErrorMessageToShowDialog);
                    ChangeStatusValidateOnlineButton(true);

                    // Saves the unit so that an unknown-by-server flag set above is kept.
                    mUnit.save();
                }
            }
        };

        // Send-SMS flow: validate the user's phone number, then either ask for one or confirm
        // before sending.
        buttonSensSmsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user was checked non-null in onResume before this listener was attached to the
                // button.
                myPhoneNumber = user.getPhone();
                myPhoneNumber = Utils.getNumberPhoneValidFormat(getActivity(), myPhoneNumber, true);
                // A number that Utils.getNumberPhoneValidFormat cannot format comes back null or
                // empty, so the user is asked to type one.
                if (myPhoneNumber == null || myPhoneNumber.isEmpty()) {
                    AskPhoneNumber();
                } else {
                    showDialogInformationBeforeSendSms();
                }
            }
        };

        // Receives decoded messages and broadcast results from whichever SMS proxy is active and
        // turns them into row, header and status updates.
        messageListener = new IMessageListener() {
            @Override
            public void getIMessage(ProxyType type, int typeMsg, IMessage msg, boolean isComplete) {
                // Records the first unknown origin number the proxy reports; if the unit already
                // has one, it is kept and nothing is overwritten.
                if(proxy != null && proxy.getUnknownOriginNumber() != null){
                    String unknownMessageNumber = proxy.getUnknownOriginNumber().getUnknownMessageNumber();
                    if(mUnit.getUnknownPhoneMessage() == null || mUnit.getUnknownPhoneMessage().isEmpty()){
                        mUnit.setUnknownPhoneMessage(unknownMessageNumber);
                        mUnit.save();
                    }
                }
                // Routes by proxy type, because the two proxies return different message classes
                // and result codes.
                switch (type) {
                    case TEKELEK:
                        HandlerMessageTekelekProxy(typeMsg, msg);
                        break;
                    case ILOGGER:
                        HandlerMessageILoggerProxy(typeMsg, msg, isComplete);
                        break;
                }
            }

            @Override
            public void onSmsResultSendBroadcastReceiver(int resultCode) {
                // Maps SmsManager send results to warning texts; RESULT_OK shows nothing, because
                // the delivery and reply callbacks carry on from there.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.sms_send_error_title), getString(R.string.sms_send_error_generic_failure));
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.sms_send_error_title), getString(R.string.sms_send_error_radio_off));
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.sms_send_error_title), getString(R.string.sms_send_error_no_service));
                        break;
                    default:
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                                getString(R.string.sms_send_error_title), getString(R.string.error_try_again_later));
                        break;
                }

                // Any failed send resets the rows to error and re-enables the send button so the
                // user can retry.
                if (resultCode != Activity.RESULT_OK) {
                    changeStatusSmsImages(StatusSms.INVALID);
                    ChangeStatusSendButton(true);
                    textStatusMessage.setText(getString(R.string.sms_status_error_sending_message));
                }
            }

            @Override
            public void onSmsResultDeliveryBroadcastReceiver(int resultCode) {
                // A delivered message only updates the status line with the time and the reply
                // window; the rows stay in the loading state until a reply arrives.
                if (resultCode == Activity.RESULT_OK) {
                    Calendar cal = Calendar.getInstance();
                    // The time is formatted as a short hour, and smsTimeout supplies the "5
                    // minutes" part.
                    textStatusMessage.setText(getString(R.string.sms_status_message_sent,
                            Utils.parseTimestampToStringHour(cal.getTimeInMillis(), DateFormat.SHORT), smsTimeout));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.sms_send_error_title), getString(R.string.sms_send_error_canceled));


                    changeStatusSmsImages(StatusSms.INVALID);
                    ChangeStatusSendButton(true);
                    textStatusMessage.setText(getString(R.string.sms_send_error_title));
                } else {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getString(R.string.sms_send_error_title), getString(R.string.error_try_again_later));


                    changeStatusSmsImages(StatusSms.INVALID);
                    ChangeStatusSendButton(true);
                    textStatusMessage.setText(getString(R.string.sms_send_error_title));
                }
            }

            @Override
            public void onSmsResultTimeout() {
                // Stops the listener, so no late reply is processed after the timeout has been
                // reported.
                if (proxy != null)
                    proxy.StopBroadcast();

                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.sms_timeout_title),
                        getString(R.string.sms_timeout_message));

                changeStatusSmsImages(StatusSms.INVALID);
                ChangeStatusSendButton(true);
                textStatusMessage.setText(getString(R.string.sms_timeout_message));

                // A reply timeout marks the unit itself as a faulty-equipment candidate for this
                // job.
                markUnitAsFaulty();
            }
        };

        // Opens the manual-reading dialog for a row; the reading is saved locally and, for meter
        // tags, sent to the server.
        smsRowListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                final DataAdapter dataAdapter = (DataAdapter) adapter.getItemAtPosition(position);
                if (dataAdapter != null) {

                    // Cylinder rows are built non-clickable in onResume, and rows without a
                    // received value are ignored, so manual readings exist only next to a received
                    // reading.
                    if (dataAdapter.isClickable && dataAdapter.getStatusSms().equals(StatusSms.RECEIVED)) {
                        // Unit label shown next to the input; it is empty for cylinders and for
                        // tags without usable unit data.
                        String measurementUnit = getTagMeasurementUnit(dataAdapter.getTag());
                        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                .title(getResources().getString(R.string.sms_channel_manual_reading_dialog_title))
                                .positiveText(getResources().getString(R.string.sms_channel_manual_reading_dialog_positive))
                                .negativeText(getResources().getString(R.string.sms_channel_manual_reading_dialog_negative))
                                .customView(R.layout.fragment_sms_manual_reading, true)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Reads the typed value, saves it on the matching stored
                                        // Tag and on the row's own Tag, then re-evaluates the next
                                        // button.
                                        EditText manualValue = (EditText) dialog.getCustomView().findViewById(R.id.manualValue);
                                        boolean hasValidValue = true;
                                        Double readMeterValue = null;
                                        Integer readMeterChannel = null;
                                        String readMeterDate = null;
                                        boolean readMeterIsMeter = false;
                                        try{
                                            // An empty field is treated like an invalid number and
                                            // produces the error dialog below.
                                            if(manualValue.getText() != null && !manualValue.getText().toString().isEmpty()){
                                                // Double.parseDouble throws on text such as "12,5"
                                                // or "abc"; the catch below turns that into the
                                                // invalid-value dialog.
                                                readMeterValue = Double.parseDouble(manualValue.getText().toString());
                                                // Searches the unit's stored devices for the tag
                                                // with the row's id and writes the reading there
                                                // with the current UTC time in ISO format.
                                                for(Device device : mUnit.getDevices()){
                                                    List<Tag> tags = device.getTags();
                                                    if(tags != null && !tags.isEmpty()){
                                                        for(Tag tag : tags){
                                                            if(tag.getId().equals(dataAdapter.getTag().getId())){
                                                                tag.setValueRead(readMeterValue);
                                                                tag.setValueReadDate(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
                                                                tag.save();
                                                                readMeterChannel = tag.getChannel();
                                                                // Keeps the SMS reading date and channel so the
                                                                // manual reading sent to the server refers to the
                                                                // same reading.
                                                                readMeterDate = tag.getValueSmsDate();
                                                                readMeterIsMeter = tag.IsMeter();
                                                                // Leaves only the tag loop of the current device;
                                                                // the remaining devices are still scanned.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Also updates the row's Tag, so handleSmsStatus
                                                // sees a non-null read value and shows OK with a
                                                // manual reading.
                                                dataAdapter.getTag().setValueRead(readMeterValue);
                                                dataAdapter.getTag().setValueReadDate(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
                                                // The raw typed text is kept for display and to
                                                // prefill the dialog next time.
                                                dataAdapter.setChannelManualReadingValue(manualValue.getText().toString());
                                                ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                                            }else{
                                                hasValidValue = false;
                                            }
                                        }catch (Exception exception){
                                            hasValidValue = false;
                                        }
                                        if(!hasValidValue) {
                                            new MaterialDialog.Builder(getActivity())
                                                    .title(getString(R.string.error_title))
                                                    .content(getString(R.string.error_invalid_channel_value))
                                                    .positiveText(getResources().getString(R.string.dialog_ok_button))
                                                    .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                                                    .show();
                                        }else{
                                            // Only meter tags send a manual reading;
                                            // readMeterIsMeter stays false when no stored tag
                                            // matched.
                                            if(readMeterIsMeter){
                                                // The request carries the unit's hardware and type
                                                // ids, the channel, the SMS reading date, the value
                                                // and the current job.
                                                SendManualReadingRequest request = new SendManualReadingRequest(
                                                        mUnit.getHardwareId(),
                                                        mUnit.getUnitType().getApiId(),
                                                        new ManualReading(readMeterChannel, readMeterDate, readMeterValue),
                                                        mJob);
                                                LynxApp.getJobManager().addJob(request);
                                            }

                                        }

                                        //atualizar o botão de proximo
                                        buttonNext.setEnabled(HasValidInstallation(mUnit, mProductType));
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                })
                                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                                .build();

                        // Prefills the previous manual value and puts the cursor at the end so it
                        // can be edited at once.
                        EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.manualValue);
                        editText.setText(dataAdapter.getChannelManualReadingValue() == null || dataAdapter.getChannelManualReadingValue().isEmpty() ? "" : dataAdapter.getChannelManualReadingValue());
                        editText.setSelection(editText.getText().length());
                        ((TextView)dialog.getCustomView().findViewById(R.id.textMeasurementUnit)).setText(measurementUnit);
                        // Opens the soft keyboard together with the dialog.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();
                    }
                }
            }
        };

        buttonNextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means move forward; GoToNextFragmentHandler may first ask about an unknown
                // origin number.
                GoToNextFragmentHandler(true);
            }
        };

        buttonBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the path used by the system back key and the home menu item.
                goBackHandler();
            }
        };
    }

    /**
     * Decides where a forward move ends: a low-signal warning, the finish flow, or back to the
     * previous screen while other units of the site are not validated.
     */
    private void goToNextFragment(boolean checkNetwork) {
        boolean isToGoBack = false;
        // The signal check runs only on the first pass (checkNetwork false) and only for the one
        // unit type code checked here.
        if (!checkNetwork && mUnit.getUnitType().getCode().equals(UnitTypesEnum.SC471.toString())) {
            //verificar a potencia do sinal para mostrar um aviso
            CustomTupleH<Boolean, String, Integer> result = SetupUtils.isAlreadyReceivedAllFieldsFromMessage(mUnit, mJob, mProductType, getActivity());
            // T true with U equal to 1 means the fields are complete but a low-coverage warning
            // applies; V holds the HTML text. Confirming re-enters with checkNetwork true, which
            // skips this check.
            if (result.getT() && result.getU() != null && result.getU() == 1) {
                //mostrar aviso
                ((BaseActivity) getActivity()).showPopupWarningMessageHtml(getActivity(), getString(R.string.device_network_coverage_low_signal_dialog_title), result.getV(), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        goToNextFragment(true);
                    }
                });
                return;
            }
        }

        // Validity of the job depends on every unit of the site, not only the one shown here.
        List<Unit> units = mJob.getSite().getUnits();
        // A site with no units cannot be finished, so the screen is popped.
        if (units == null || units.isEmpty()) {
            isToGoBack = true;
        } else if (units.size() != 1) {

            // Every other unit must have sent its message and have all required fields received;
            // the first one that does not stops the loop and sends the user back.
            for (Unit unit : units) {
                ProductType productType = unit.getProductType();
                if (!unit.getId().equals(mUnit.getId())) {
                    if (!HasValidInstallation(unit, productType)) {
                        isToGoBack = true;
                        break;
                    }
                }
            }
            if (!isToGoBack) {
                GoToFinishJobFragment();
            }
        } else {
            // A site with exactly one unit is this unit, already validated by the caller's path,
            // so the finish flow starts directly.
            GoToFinishJobFragment();
        }

        // Going back pops this fragment off the back stack.
        if (isToGoBack) {
            GoBack();
        }

    }

    /**
     * The photo step is used only when the PHOTO_TANK_LEVEL customer setting is exactly "1" and at
     * least one unit needs a photo; it starts with the first unit of the id-sorted list.
     */
    private void GoToFinishJobFragment() {
        //check if we have photos to take to units, if we do go to PhotosManagementFragment, otherwise go to FinishJobFragment
        CustomerSetting customerSetting = CustomerUtils.getCustomerSettingFromFieldOperation(mJob, Settings.PHOTO_TANK_LEVEL.toString());
        List<Unit> unitsWithPhotos = null;
        if (customerSetting != null && customerSetting.getValue().equals("1")) {
            unitsWithPhotos = mJob.getUnitsToTakePhotoSortedById(getActivity());
        }
        if (customerSetting != null && customerSetting.getValue().equals("1") && unitsWithPhotos != null && !unitsWithPhotos.isEmpty()) {
            ((JobsActivity) getActivity()).switchFragment(new PhotosManagementFragment().newInstance(PhotoStep.DEVICE_VALUE, "FinishJob", unitsWithPhotos.get(0).getId()));
        } else {
            // Removes this fragment and pops one back-stack entry before FinishJobFragment is
            // switched in.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this);
            ft.commit();
            fm.popBackStack();
            ((JobsActivity) getActivity()).switchFragment(new FinishJobFragment());
        }
    }

    /**
     * False while no message was sent for the unit; otherwise the first element of the
     * received-fields check decides.
     */
    private boolean HasValidInstallation(Unit unit, ProductType productType) {
        boolean result = true;

        if (!unit.isSentMessage()) {
            result = false;
        } else {
            CustomTupleH<Boolean, String, Integer> resultDoubleCondition = SetupUtils.isAlreadyReceivedAllFieldsFromMessage(unit, mJob, productType, getActivity());
            if (!resultDoubleCondition.getT())
                result = false;
        }
        return result;
    }

    /**
     * Returns (false, null, 0) when no message was sent, so callers read "not T and U equal to 0"
     * as nothing-sent and show an empty status line.
     */
    private CustomTupleH<Boolean, String, Integer> HasValidReceivedFields(Unit unit, ProductType productType) {
        if (!unit.isSentMessage()) {
            return new CustomTupleH<>(false, null, 0);
        }
        return SetupUtils.isAlreadyReceivedAllFieldsFromMessage(unit, mJob, productType, getActivity());
    }

    @Subscribe
    public void onEvent(GetUserEvent event) {
        SessionsManager.SetDefaultHttpClientTimeout();
        ChangeStatusValidateOnlineButton(true);
        pt.isa.lynx.network.models.User user = event.getResult();
        if (event.isSuccess() && user.getEmail() != null) {
            //continuar o validar online
            showDialogInformationBeforeValidateOnline();
        } else {
            //mostrar o skip do validar online
            showDialogToSkipValidateOnline();
        }
    }

    @Subscribe
    public void onEvent(InitiateProtocolActivationEvent event) {
        // Cleared first, so a unit-not-found flag from an earlier attempt does not survive this
        // reply; the flag is saved at the end in both branches.
        mUnit.setUnknownByServer(false);

        ProtocolActivation result = event.getResult();

        // Success needs isSuccess, status 201 and a non-null result together; anything else
        // reaches the error dialog.
        if (!event.isSuccess() || event.getStatusCode() != HttpURLConnection.HTTP_CREATED || (result == null)) {
            String message = getResources().getString(R.string.sms_validate_online_error_message);
            boolean hasDifferentSite = false;

            if (event.getError() != null && event.getError().getErrorCode() != null) {
                // A 404 with the unit-not-found code flags the unit as unknown to the server.
                if (event.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND && event.getError().getErrorCode().equals(ErrorCodes.LAST_VALUE_UNIT_NOT_FOUND.toString())) {
                    mUnit.setUnknownByServer(true);
                    message = getResources().getString(R.string.sms_validate_online_error_unit_not_found);
                } else if (event.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST && event.getError().getErrorCode().equals(ErrorCodes.ACTIVATION_UNIT_STATUS_NOT_OK.toString())) {
                    message = getResources().getString(R.string.sms_validate_online_error_invalid_unit_status);
                } else if (event.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST && event.getError().getErrorCode().equals(ErrorCodes.ACTIVATION_UNIT_ALREADY_IN_USE_ANOTHER_SITE.toString())) {
                    // The conflicting site id comes from the error's extra data; when it is
                    // missing, the message shows an empty id.
                    String siteId = "";
                    if (event.getError().getData() != null) {
                        String siteId2 = (String) event.getError().getData().get(ExtraInformation.SiteId.toString());
                        siteId = siteId2 == null ? "" : siteId2;
                    }
                    message = getResources().getString(R.string.sms_validate_online_unit_already_in_use_another_site_content, siteId);
                    // For this case only, the dialog offers a retry that calls
                    // InitiateUnitActivation(true), the completeActivation variant.
                    hasDifferentSite = true;
                }
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(getResources().getString(R.string.error_title));
            builder.content(message);

            if (hasDifferentSite) {
                builder.positiveText(getResources().getString(R.string.sms_validate_online_unit_already_in_use_another_site_positive));
                builder.negativeText(getResources().getString(R.string.sms_validate_online_unit_already_in_use_another_site_negative));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        InitiateUnitActivation(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
            } else {
                builder.positiveText(getResources().getString(R.string.dialog_ok_button));
            }
            builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
            builder.show();

            changeStatusSmsImages(StatusSms.INVALID);
            // The status line shows the generic validation error whatever detailed text the dialog
            // showed.
            textStatusMessage.setText(getResources().getString(R.string.sms_validate_online_error_message));
            ChangeStatusValidateOnlineButton(true);
        } else {
            // This date becomes the starting point for every poll of the run.
            dateFromSmsValues = result.getDate();
            StartValidateOnline();
        }

        mUnit.save();
    }

    /**
     * Clears the state of any previous run before starting, so an old failure or timeout cannot
     * decide the new run's outcome; start() restarts the timer from the full five minutes.
     */
    private void StartValidateOnline() {
        lastEvent = null;
        timeoutFired = false;
        isCheckingValidationOnline = false;
        countDownTimer.start();
    }

    @Subscribe
    public void onEvent(GetUnitLastValuesEvent event) {
        // Replies that arrive after onFinish are ignored.
        if (timeoutFired) {
            return;
        }

        if (event.isSuccess()) {
            //processar os resultados
            UnitLastInfo result = event.getResult();
            // OTHER units match values by hardware id and channel, the wake-up/info type uses only
            // the first row, and logger units also fill the battery, network, memory and protocol
            // header.
            if (mProductType == ProductType.OTHER) {
                FillDataAdapterSetupUnitNotSupportSms(result);
            } else if (mProductType == ProductType.TEKELEK) {
                FillDataAdapterSetupProtocolTekelek(result);
            } else {
                FillHeaderUnitInformation(result);
                FillDataAdapterSetupTagsInformation(result);
            }

            mUnit.save();
            MessageInformationReceived messageInformation = SetupUtils.isReceivedRequiredData(result, mUnit, mProductType);
            // Stores a synthetic 206 event with the partial-information code, so that if the timer
            // ends without a complete reply, onFinish shows the partial-information message.
            if (messageInformation == MessageInformationReceived.PARTIAL_INFORMATION) {
                lastEvent = new GetUnitLastValuesEvent(false, HttpURLConnection.HTTP_PARTIAL, new pt.isa.lynx.network.models.Error(ErrorCodes.LAST_VALUE_MESSAGES_PARTIAL_INFORMATION.toString(), ErrorCodes.LAST_VALUE_MESSAGES_PARTIAL_INFORMATION.toString(), "", null), null);
            }

            boolean ReceivedAllTags = ReceivedAllTags(result);
            // While tags or required information are missing, device events such as SHORT_CIRCUIT
            // end the run with an error; without events the timer simply polls again.
            if (!ReceivedAllTags || messageInformation != MessageInformationReceived.ALL_INFORMATION) {
                if (result.getLastValueEvents() != null && result.getLastValueEvents().length > 0) {
                    HandleLastValuesEvents(result);
                    return;
                }
            } else {
                // A complete answer stops polling at once and resolves any rows still loading to
                // error.
                StopLoadingStatusSmsImages();
                countDownTimer.cancel();

                //verificar se tem equipamentos defeituosos
                if (mProductType == ProductType.OTHER) {
                    // OTHER units check tags only, the wake-up/info type checks its single unit
                    // tag, and logger units check the unit header and then every tag.
                    checkIfSomeDeviceIsFaulty();
                } else if (mProductType == ProductType.TEKELEK) {
                    checkIfTekelekIsFaulty();
                } else {
                    handleFaultyEquipment();
                }

                CustomTupleH<Boolean, String, Integer> validReceivedFields = HasValidReceivedFields(mUnit, mProductType);
                ChangeStatusValidateOnlineButton(true);
                // When no message counts as sent (U equal to 0), validation can be repeated and
                // the status line is blank; otherwise the button is greyed out and the
                // setup-complete text is shown.
                if (!validReceivedFields.getT() && validReceivedFields.getU() == 0) {
                    buttonValidateOnline.setEnabled(true);
                    textStatusMessage.setText("");
                } else {
                    buttonValidateOnline.setEnabled(false);
                    buttonValidateOnline.setBackgroundColor(getResources().getColor(R.color.button_default_disabled));
                    textStatusMessage.setText(getString(R.string.setup_units_list_message_setup_complete_tcp));
                }

                // Forward navigation is allowed only when the received-fields check passes.
                buttonNext.setEnabled(validReceivedFields.getT());
            }

        } else {
            // A failed poll is kept for onFinish, and polling continues on the next tick.
            lastEvent = event;
        }

        // Lets the next tick send a new poll; the early return above relies on
        // HandleLastValuesEvents to clear this flag itself.
        isCheckingValidationOnline = false;
    }

    /**
     * Ends the validation run because the server reported device events, and shows the first event
     * code as a localised error.
     */
    private void HandleLastValuesEvents(UnitLastInfo result) {
        //processa os erros
        lastEvent = null;
        isCheckingValidationOnline = false;
        StopLoadingStatusSmsImages();

        countDownTimer.cancel();
        ChangeStatusValidateOnlineButton(true);
        changeStatusSmsImages(StatusSms.INVALID);
        String errorCode = "";
        // Takes the first event whose type and code are both non-null; later events are not shown.
        for (int i = 0; i < result.getLastValueEvents().length; i++) {
            if (result.getLastValueEvents()[i].eventType != null && result.getLastValueEvents()[i].eventType.code != null) {
                errorCode = result.getLastValueEvents()[i].eventType.code;
                break;
            }
        }
        // Unknown codes, or no code at all, stay at -1 and fall to the generic "other" message;
        // for example "SHORT_CIRCUIT" maps to 3 and then to the short-circuit text.
        int errorMessage = -1;
        switch (errorCode) {
            case "VALUE_UNDER_RANGE":
                errorMessage = 1;
                break;
            case "VALUE_DEAD_BAND":
                errorMessage = 2;
                break;
            case "SHORT_CIRCUIT":
                errorMessage = 3;
                break;
            case "OPEN_CIRCUIT":
                errorMessage = 4;
                break;
            case "VALUE_OVER_RANGE":
                errorMessage = 0;
                break;
            case "SENSOR_FAILURE":
                errorMessage = 5;
                break;
        }
        int smsErrorId;
        String smsError = "";
        switch (errorMessage) {
            case 0:
                smsErrorId = R.string.sms_error_event_received_value_over_range;
                break;
            case 1:
                smsErrorId = R.string.sms_error_event_received_value_under_range;
                break;
            case 2:
                smsErrorId = R.string.sms_error_event_received_value_dead_band;
                break;
            case 3:
                smsErrorId = R.string.sms_error_event_received_short_circuit;
                break;
            case 4:
                smsErrorId = R.string.sms_error_event_received_open_circuit;
                break;
            case 5:
                smsErrorId = R.string.sms_error_event_received_sensor_failure;
                break;
            default:
                smsErrorId = R.string.sms_error_event_received_other;
                break;
        }

        smsError = getResources().getString(smsErrorId);

        textStatusMessage.setText(smsError);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.error_title));
        builder.content(smsError);
        builder.positiveText(getResources().getString(R.string.dialog_ok_button));
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate layout
        View view = inflater.inflate(R.layout.fragment_sms, container, false);

        // load progress
        loadFooterFragment(R.layout.footer_job_progress);

        // load progress bar
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        // Marks this step's position in the job's progress bar.
        progressBar.setProgress(80);
        progressBar.startAnimation(fadeIn);

        // load buttons
        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);
        // The listeners were created in onCreate by registerListeners, which is why onCreate must
        // have run first.
        buttonNext.setOnClickListener(buttonNextListener);
        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonBackListener);

        // load UI elements
        mListView = (ListView) view.findViewById(R.id.listTanks);
        netBatLayout = (LinearLayout) view.findViewById(R.id.netBatLayout);
        memStateLayout = (LinearLayout) view.findViewById(R.id.memStateLayout);
        protocolLayout = (LinearLayout) view.findViewById(R.id.protocolLayout);
        protocolLabel = (TextView) view.findViewById(R.id.protocolLabel);
        unitDescription = (TextView) view.findViewById(R.id.unitDescription);
        networkSignalImage = (ImageView) view.findViewById(R.id.networkSignalImage);
        batteryLevelValue = (TextView) view.findViewById(R.id.batteryLevelText);
        batteryLevelImage = (ImageView) view.findViewById(R.id.batteryLevelImage);
        networkSignalValue = (TextView) view.findViewById(R.id.networkSignalText);
        textMemoryState = (TextView) view.findViewById(R.id.memState);
        textStatusMessage = (TextView) view.findViewById(R.id.textStatusMessage);
        buttonSendSms = (ActionProcessButton) view.findViewById(R.id.buttonSendSms);
        buttonValidateOnline = (ActionProcessButton) view.findViewById(R.id.buttonValidateOnline);
        textProtocolUsed = (TextView) view.findViewById(R.id.protocolUsed);
        // Loaded here so the protocol labels and saveProtocolUsed can index 0 to 2.
        protocolItems = getResources().getStringArray(R.array.unit_details_protocol_selection_dialog_message_items);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((JobsActivity) getActivity()).checkUserLogged();

        // load the job
        mJob = ((JobsActivity) getActivity()).getJob();
        // The logged user supplies the phone number for the SMS path.
        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;

        if (mJob == null || mJob.getSite() == null || user == null) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_no_unit_dialog_message));
            return;
        }

        if (mUnit == null) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_no_unit_dialog_message));
            return;
        }

        if(mProductType == null) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_cannot_load_communication_type));
            return;
        }
        // With supportsSms assigned false here, the validate-online button is shown and the send
        // button hidden, and GoToNextFragmentHandler moves on directly.
        supportsSms = false;
        if (supportsSms) {
            buttonSendSms.setVisibility(View.VISIBLE);
            buttonValidateOnline.setVisibility(View.GONE);
        } else {
            buttonSendSms.setVisibility(View.GONE);
            buttonValidateOnline.setVisibility(View.VISIBLE);
        }
        // A missing view type falls back to the status title.
        if(viewMessageType != null) {
            if (viewMessageType.equals(SmsViewTypeEnum.STATUS.toString())) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sms_title_status));
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sms_title_connection_validation));
            }
        }else{
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.sms_title_status));
        }

        //set all elements in unit state
        handleViewElementsByProductType();
        // Shows the unit's hardware id, or the undefined text when it is null or empty.
        unitDescription.setText(mUnit.getHardwareId() != null && !mUnit.getHardwareId().isEmpty() ? mUnit.getHardwareId() : getString(R.string.common_value_undefined));
        List<Device> devices = mUnit.getDevices();

        //add each device to the list
        if (devices == null || devices.isEmpty()) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_no_devices_dialog_message));
            // Without devices there are no rows to validate, so nothing further is set up.
            return;
        }
        // Devices without tags are skipped; the wake-up/info type accepts at most one tag per
        // device, and every tag needs a channel and a sensor type, or a warning is shown and setup
        // stops.
        for (Device device : devices) {

            List<Tag> tags = device.getTags();

            if (tags == null || tags.isEmpty()) {
                continue;
            }

            if (mProductType == ProductType.TEKELEK) {
                if (tags.size() > 1) {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getResources().getString(R.string.sms_no_sensor_type_is_set_dialog_message));
                    return;
                }
            }

            for (Tag tag : tags) {
                //check if unit has channel and sensor type
                if (tag.getChannel() == null || tag.getSensorType() == null) {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getResources().getString(R.string.sms_no_sensor_type_is_set_dialog_message));
                    return;
                }
            }
        }
        // Computed once and used both for the status text and for the next button.
        CustomTupleH<Boolean, String, Integer> validReceivedFields = HasValidReceivedFields(mUnit, mProductType);

        // The setup view restores the stored header values and reports completion from what is
        // already stored.
        if (viewMessageType.equals(SmsViewTypeEnum.SETUP.toString())) {
            loadValuesFromStorage();
            if (!validReceivedFields.getT() && validReceivedFields.getU() == 0) {
                textStatusMessage.setText("");
            } else {
                textStatusMessage.setText(getString(R.string.setup_units_list_message_setup_complete_tcp));
            }
        }
        // Forward navigation starts enabled only when the stored fields already pass the check.
        buttonNext.setEnabled(validReceivedFields.getT());

        // create data adapter list
        if (mListView != null && mListView.getAdapter() == null) {
            // Rows are built only while the list has no adapter, so later resumes keep the
            // existing rows and their states.
            devicesAdapter = new ArrayList<>();
            for (Device device : devices) {
                // Devices that are not the unit extension count as wireless, which shows the radio
                // signal icon in the row.
                boolean isWireless = !device.isUnitExtension();
                List<Tag> tags = device.getTags();
                if (tags == null) {
                    continue;
                }
                for (Tag tag : tags) {
                    boolean isClickable = true;
                    // Cylinder tags cannot take a manual reading, so their rows ignore clicks and
                    // hide the manual-reading block.
                    if (tag.getMeasurementPoint() != null && tag.getMeasurementPoint().isACylinder()) {
                        isClickable = false;
                    }
                    DataAdapter adapter;
                    if (viewMessageType.equals(SmsViewTypeEnum.SETUP.toString())) {
                        StatusSms statusSms;
                        // Rows show NOTSENT until a message was sent; afterwards a stored SMS
                        // value means RECEIVED, and no value means INVALID.
                        if (!mUnit.isSentMessage()) {
                            statusSms = StatusSms.NOTSENT;
                        } else {
                            statusSms = tag.getValueSms() != null ? StatusSms.RECEIVED : StatusSms.INVALID;
                        }
                        adapter = new DataAdapter(tag, statusSms, isWireless, isClickable);
                        if (tag.getValueSms() != null) {
                            adapter.setChannelValue(String.valueOf(tag.getValueSms()));
                        }
                        if(tag.getValueRead() != null){
                            adapter.setChannelManualReadingValue(String.valueOf(tag.getValueRead()));
                        }
                        adapter.setChannelManualReadingMeasurementUnit(getTagMeasurementUnit(tag));
                    } else {
                        // In the status view every row starts as NOTSENT, whatever is stored.
                        adapter = new DataAdapter(tag, StatusSms.NOTSENT, isWireless, isClickable);
                    }
                    devicesAdapter.add(adapter);
                }
            }

            // attach the data adapter to the listView and set the click listener to each item
            mListView.setAdapter(new DeviceAdapter(getActivity(), devicesAdapter));
        }

        // set listeners
        buttonSendSms.setOnClickListener(buttonSensSmsListener);
        // Listeners are attached only after all the checks above have passed.
        buttonValidateOnline.setOnClickListener(buttonValidateOnlineListener);
        mListView.setOnItemClickListener(smsRowListener);
    }

    /**
     * The wake-up/info type hides the network/battery and memory blocks and puts the protocol
     * label beside its value; OTHER also hides the protocol block; other types keep all three
     * blocks.
     */
    private void handleViewElementsByProductType() {
        if (mProductType == ProductType.TEKELEK) {
            // hide memory state, network level and battery level

            netBatLayout.setVisibility(View.GONE);
            memStateLayout.setVisibility(View.GONE);

            protocolLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) protocolLabel.getLayoutParams();
            // Converts 10 dp to pixels; for example, density 2.0 gives a 20 px right margin.
            params.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
            protocolLabel.setLayoutParams(params);
        } else if (mProductType == ProductType.OTHER) {
            netBatLayout.setVisibility(View.GONE);
            memStateLayout.setVisibility(View.GONE);
            protocolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the unit text shown beside readings. Gas meters use the volume unit of the
     * measurement point, then the customer's volume unit; other tags use their own unit, then
     * their tag type's unit. Missing data or a cylinder gives "".
     */
    private String getTagMeasurementUnit(Tag tag) {
        if(tag == null || tag.getMeasurementPoint() == null || tag.getMeasurementPoint().getMeasurementPointType() == null || tag.getMeasurementPoint().getMeasurementPointType().getCode() == null || tag.getMeasurementPoint().isACylinder()){
            return "";
        }
        // Gas meters first try the volume unit stored as a measurement-point attribute.
        if(tag.getMeasurementPoint().getMeasurementPointType().getCode().equals(MeasurementPointTypeEnum.METER_GAS.toString())){
            String measurementBySmlVolume = getMeasurementUnitFromMeasurementPoint(tag.getMeasurementPoint());
            if(measurementBySmlVolume != null && !measurementBySmlVolume.isEmpty()){
                return measurementBySmlVolume;
            }
            if(mJob.getSite().getCustomer() == null){
                return "";
            }
            List<CustomerMeasurementUnit> customerMeasurementUnits = mJob.getSite().getCustomer().getCustomerMeasurementUnits();
            if(customerMeasurementUnits == null || customerMeasurementUnits.isEmpty()){
                return "";
            }
            CustomerMeasurementUnit unit = null;
            // Takes the first customer unit whose category code is VOLUME.
            for(CustomerMeasurementUnit customerMeasurementUnit : customerMeasurementUnits){
                if(customerMeasurementUnit.getMeasurementUnitCategory() != null && customerMeasurementUnit.getMeasurementUnitCategory().getCode() != null && customerMeasurementUnit.getMeasurementUnitCategory().getCode().equals(MeasurementUnitCategoryEnum.VOLUME.toString())){
                    unit = customerMeasurementUnit;
                    break;
                }
            }
            if(unit != null && unit.getMeasurementUnit() != null){
                return unit.getMeasurementUnit().getSmallName();
            }
        }else{
            // A unit text set on the tag itself wins over the tag type's unit.
            if(tag.getMeasurementUnit() != null && !tag.getMeasurementUnit().isEmpty()){
                return tag.getMeasurementUnit();
            }else{
                if(tag.getTagType() != null && tag.getTagType().getMeasurementUnit() != null){
                    return tag.getTagType().getMeasurementUnit().getSmallName();
                }
            }
        }
        return "";
    }

    /**
     * Returns the short name of the first MEASUREMENT_UNIT_VOLUME attribute whose non-empty value
     * resolves through MeasurementUnit.findByCode; values that do not resolve are skipped, and the
     * search goes on.
     */
    private String getMeasurementUnitFromMeasurementPoint(MeasurementPoint measurementPoint) {
        if(measurementPoint == null){
            return "";
        }
        if(measurementPoint.getMeasurementPointAttributes() != null){
            for(MeasurementPointAttribute measurementPointAttribute : measurementPoint.getMeasurementPointAttributes()){
                if(measurementPointAttribute.getMeasurementPointAttributeKey() == null || measurementPointAttribute.getMeasurementPointAttributeKey().getCode() == null){
                    continue;
                }
                if(measurementPointAttribute.getMeasurementPointAttributeKey().getCode().equals(MeasurementPointAttributeKeysEnum.MEASUREMENT_UNIT_VOLUME.toString())
                        && measurementPointAttribute.getValue() != null && !measurementPointAttribute.getValue().isEmpty()){
                    MeasurementUnit measurementUnit = MeasurementUnit.findByCode(measurementPointAttribute.getValue());
                    if(measurementUnit != null){
                        return measurementUnit.getSmallName();
                    }
                }
            }
        }
        return "";
    }

    private String generateValueSmsDate(){
        // SMS dates use the Z-suffixed ISO formatter, while manual read dates use
        // convertToISOStringFromCalendar.
        return Utils.convertToISOStringFormatZFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
    }

    /**
     * Writes fixed sample readings for the current product type and marks the unit as sent; a
     * LOGGER, wake-up/info or OTHER type each has its own filler.
     */
    private void createDummyData() {
        if(mProductType == ProductType.TEKELEK){
            createDummyDataForTekelek();
        }else if(mProductType == ProductType.OTHER){
            createDummyDataUnitsNotSupportSms();
        }else if(mProductType == ProductType.LOGGER) {
            createDummyDataForLogger();
        }
    }

    /**
     * Logger sample: memory good, network 6.0, battery 4.12, protocol derived from the unit type
     * code, SMS value 55.5 on every tag, and a read value of 56.0 on non-cylinder tags.
     */
    private void createDummyDataForLogger(){
        mUnit.setMemoryState(true);
        mUnit.setNetworkSignalQuality(6.0f);
        mUnit.setBatteryLevel(4.12f);

        if(mUnit.getUnitType() != null && mUnit.getUnitType().getProtocol() != null && mUnit.getUnitType().getProtocol().getCode() != null){
            if(mUnit.getUnitType().getProtocol().getCode().equals(UnitProtocol.ILOGGER.toString())){
                mUnit.setSmsProtocol(SmsProtocol.I.toString());
            }else if(mUnit.getUnitType().getProtocol().getCode().equals(UnitProtocol.ILOGGER_REPSOL.toString())){
                mUnit.setSmsProtocol(SmsProtocol.R.toString());
            }
        }

        mUnit.setSentMessage(true);
        mUnit.setUnknownPhoneMessage(null);
        mUnit.setSkipValidation(false);
        mUnit.save();
        List<Device> devices = mUnit.getDevices();
        if(devices == null || devices.isEmpty()){
            return;
        }
        for(Device device : devices){
            List<Tag> tags = device.getTags();
            for(Tag tag : tags){
                tag.setValueSms(55.5);
                tag.setValueSmsDate(generateValueSmsDate());
                // Cylinders get no read value, matching the rule that cylinder rows take no manual
                // reading.
                if(tag.getMeasurementPoint() == null || !tag.getMeasurementPoint().isACylinder()){
                    tag.setValueRead(56.0);
                    tag.setValueReadDate(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
                }
                tag.save();
            }
        }
    }

    /**
     * Wake-up/info sample: clears the header values, sets the protocol, and writes 65.5 to the
     * first tag of the unit-extension device.
     */
    private void createDummyDataForTekelek(){
        mUnit.setMemoryState(null);
        mUnit.setNetworkSignalQuality(null);
        mUnit.setBatteryLevel(null);
        mUnit.setSmsProtocol(SmsProtocol.TEKELEK.toString());
        mUnit.setSentMessage(true);
        mUnit.setUnknownPhoneMessage(null);
        mUnit.setSkipValidation(false);
        mUnit.save();

        Device device = mUnit.getDeviceWithUnitExtension();
        if(device == null){
            return;
        }
        List<Tag> tags = device.getTags();
        if(tags != null && tags.size() != 0){
            Tag tag = tags.get(0);
            tag.setValueSms(65.5);
            tag.setValueSmsDate(generateValueSmsDate());
            if(tag.getMeasurementPoint() == null || !tag.getMeasurementPoint().isACylinder()){
                tag.setValueRead(56.0);
                tag.setValueReadDate(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
            }
            tag.save();
        }
    }

    /**
     * OTHER sample: no header values or protocol, 45.5 with 90% network on every tag, and a read
     * value of 45.6 on non-cylinder tags.
     */
    private void createDummyDataUnitsNotSupportSms(){
        mUnit.setMemoryState(null);
        mUnit.setNetworkSignalQuality(null);
        mUnit.setBatteryLevel(null);
        mUnit.setSmsProtocol(null);
        mUnit.setSentMessage(true);
        mUnit.setUnknownPhoneMessage(null);
        mUnit.setUnknownByServer(false);
        mUnit.setSkipValidation(false);
        mUnit.save();

        List<Device> devices = mUnit.getDevices();
        if(devices == null || devices.isEmpty()){
            return;
        }
        for(Device device : devices){
            List<Tag> tags = device.getTags();
            for(Tag tag : tags){
                tag.setValueSms(45.5);
                tag.setNetworkPercentage(90.0f);
                tag.setValueSmsDate(generateValueSmsDate());
                if(tag.getMeasurementPoint() == null || !tag.getMeasurementPoint().isACylinder()){
                    tag.setValueRead(45.6);
                    tag.setValueReadDate(Utils.convertToISOStringFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
                }
                tag.save();
            }
        }
    }

    /**
     * Dialog that asks for the user's phone number; a valid number is reformatted and saved, and
     * an invalid one can still be used after a confirmation.
     */
    private void AskPhoneNumber() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.sms_no_phone_number_dialog_title))
                .positiveText(getResources().getString(R.string.sms_no_phone_number_dialog_positive))
                .negativeText(getResources().getString(R.string.sms_no_phone_number_dialog_negative))
                .customView(R.layout.fragment_sms_dialog, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText editTxt = (EditText) dialog.getCustomView().findViewById(R.id.insertPhone);
                        String phoneInserted = Utils.getNumberPhoneValidFormat(getActivity(), editTxt.getText().toString(), true);

                        // A number that formats correctly is only saved; this branch does not
                        // start the send.
                        if (phoneInserted != null) {
                            user.setPhone(phoneInserted);
                            user.save();
                        } else {
                            new MaterialDialog.Builder(getActivity())
                                    .title(getString(R.string.error_title))
                                    .content(getString(R.string.error_invalid_phone_number))
                                    .positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button))
                                    .negativeText(getString(R.string.error_invalid_phone_number_dialog_back_button))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // "Proceed anyway" saves the raw typed text unchanged
                                            // and goes straight to the send confirmation.
                                            user.setPhone(editTxt.getText().toString());
                                            user.save();
                                            showDialogInformationBeforeSendSms();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    })
                                    .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                                    .show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .build();
        final EditText mPhoneNumber = (EditText) dialog.getCustomView().findViewById(R.id.insertPhone);
        // Prefills the user's stored number, if there is one.
        if (user.getPhone() != null)
            mPhoneNumber.setText(user.getPhone());
        // show keybord
        mPhoneNumber.requestFocus();
        // Handles the keyboard enter key the same way as the positive button, then closes the
        // dialog.
        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;

                // Only a key-down event is handled; editor actions that come without a KeyEvent
                // return false and are left to the system.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    final String phoneInserted = v.getText().toString();
                    final String newFormat = Utils.getNumberPhoneValidFormat(getActivity(), phoneInserted, true);
                    if (newFormat != null) {
                        user.setPhone(newFormat);
                        user.save();
                    } else {
                        new MaterialDialog.Builder(getActivity())
                                .title(getString(R.string.error_title))
                                .content(getString(R.string.error_invalid_phone_number))
                                .positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button))
                                .negativeText(getString(R.string.error_invalid_phone_number_dialog_back_button))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        user.setPhone(phoneInserted);
                                        user.save();
                                        showDialogInformationBeforeSendSms();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                })
                                .theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                                .show();
                    }
                    // Closes the input dialog whether the number was valid or the confirmation
                    // dialog was opened.
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        mPhoneNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Runs after every edit so the field's content is rewritten by
                // Utils.ReplaceZerosByPlus as the user types.
                Utils.ReplaceZerosByPlus(mPhoneNumber);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        dialog.show();
    }

    /**
     * Confirmation before sending; the wake-up/info type gets its own text, and confirming calls
     * sendSms.
     */
    private void showDialogInformationBeforeSendSms() {

        int message = R.string.sms_before_send_content;
        if (mProductType == ProductType.TEKELEK) {
            message = R.string.sms_before_send_tekelek_content;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.sms_before_send_title));
        builder.content(getResources().getString(message));
        builder.positiveText(getResources().getString(R.string.sms_before_send_positive));
        builder.negativeText(getResources().getString(R.string.sms_before_send_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                sendSms();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Builds the validate-online explanation from the unit type for OTHER units, or reuses the SMS
     * texts for other product types, then confirms before activation.
     */
    private void showDialogInformationBeforeValidateOnline() {
        String message = "";
        if (mProductType == ProductType.OTHER) {
            if (mUnit.getUnitType().getCode().equals(UnitTypesEnum.UMETER.toString())) {
                message = getResources().getString(R.string.sms_before_validate_online_umeter_content);
            } else if (mUnit.getUnitType().getCode().equals(UnitTypesEnum.SC415.toString()) || mUnit.getUnitType().getCode().equals(UnitTypesEnum.SC471.toString()) || mUnit.getUnitType().getCode().equals(UnitTypesEnum.UTM.toString())) {
                message = getResources().getString(R.string.sms_before_validate_online_gaslog_content);
            } else if (mUnit.getUnitType().getCode().equals(UnitTypesEnum.SIGFOX_NEEVO.toString())) {
                message = getResources().getString(R.string.sms_before_validate_online_sigfox_neevo_content);
            } else {
                // The default text includes the 5-minute window, derived from the same 300000 ms
                // as the poll timer.
                long minutes_5 = TimeUnit.MILLISECONDS.toMinutes(300000L);
                message = getResources().getString(R.string.sms_before_validate_online_default_content, minutes_5);
            }
        } else {
            message = mProductType == ProductType.TEKELEK ? getResources().getString(R.string.sms_before_send_tekelek_content) : getResources().getString(R.string.sms_before_send_content);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.sms_before_validate_online_title));
        // Html.fromHtml lets these string resources carry markup.
        builder.content(Html.fromHtml(message));
        builder.positiveText(getResources().getString(R.string.sms_before_validate_online_positive));
        builder.negativeText(getResources().getString(R.string.sms_before_validate_online_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The first attempt uses completeActivation false; the retry offered on a site
                // conflict passes true.
                InitiateUnitActivation(false);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Lets the user continue without online validation; confirming stores skipValidation on the
     * unit before moving forward.
     */
    private void showDialogToSkipValidateOnline() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.sms_before_validate_online_title));
        builder.content(getResources().getString(R.string.sms_skip_validation_online_content));
        builder.positiveText(getResources().getString(R.string.sms_skip_validation_online_positive));
        builder.negativeText(getResources().getString(R.string.sms_skip_validation_online_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                mUnit.setSkipValidation(true);
                mUnit.save();
                GoToNextFragmentHandler(true);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Starts online validation: clears the stored and displayed readings, marks the message as
     * sent so later checks inspect the received fields, shows the loading state and posts the
     * activation request.
     */
    private void InitiateUnitActivation(boolean completeActivation) {
        cleanStorageData();
        cleanLabelsData();
        mUnit.setSentMessage(true);
        mUnit.save();
        ChangeStatusValidateOnlineButton(false);
        textStatusMessage.setText(getString(R.string.sms_status_message_being_validated_with_server));
        changeStatusSmsImages(StatusSms.LOADING);

        // Sends the unit mapped to its API form together with its hardware id and unit type API
        // id.
        InitiateProtocolActivationRequest request = new InitiateProtocolActivationRequest(mUnit.getHardwareId(), mUnit.getUnitType().getApiId(), LocalToApiMappers.fromEntity(mUnit), completeActivation);
        LynxApp.getJobManager().addJob(request);
    }

    /**
     * Needs a SIM number on the unit; both proxies get the same broadcast instance and the same
     * 300000 ms reply timeout.
     */
    private void sendSms() {
        final SmsBroadcast broadcast;
        long milisTimeout;

        if (mUnit.getSimCard() == null || mUnit.getSimCard().getNumber() == null || mUnit.getSimCard().getNumber().isEmpty()) {
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_no_phone_number_equipment_dialog_message));
            return;
        }

        broadcast = new SmsBroadcast().getInstance();
        // 300000 ms is the same five-minute window announced by smsTimeout.
        milisTimeout = 300000L;

        if (mProductType == ProductType.TEKELEK) {
            sendSmsForTekelek(broadcast, milisTimeout);
        } else {
            sendSmsForILogger(broadcast, milisTimeout);
        }
    }

    /**
     * The logger proxy uses LoggerCodec and reports through messageListener; the setup message is
     * sent right after it is created.
     */
    private void sendSmsForILogger(ISMSBroadcast broadcast, long milisTimeout) {
        proxy = new LoggerProxy<>(new LoggerCodec(), broadcast, milisTimeout, messageListener, getActivity());
        sendSmsSetupMessage();
    }

    /**
     * Builds and sends the logger setup message from the stored devices and tags; stored readings
     * are cleared only after every part of the message is built, so a failure while building
     * leaves the stored data untouched.
     */
    private void sendSmsSetupMessage() {

        Calendar cal = Calendar.getInstance();

        try {

            String channelsString = "";
            String sysValue = "";
            String telValue = "";
            String sidValue = "";

            int extensionUnitChannel = 0;
            List<Integer> channelsTank = new ArrayList<>();
            List<Device> devices = mUnit.getDevices();
            boolean toIncludeHardwareSubIndex = isToIncludeHardwareSubIndex(devices);
            for (Device device : devices) {
                List<Tag> tags = device.getTags();
                for (Tag tag : tags) {
                    // For example, extension tag channel 1 with sub-index 2 and config char A
                    // gives "C1:2AC "; wireless channel 2 on device 123 gives "C2:123BW ", or
                    // "C2:123-0BW " when sub-indexes are included.
                    if (!device.isUnitExtension() && toIncludeHardwareSubIndex)
                        channelsString += "C" + tag.getChannel() + ":" + device.getHardwareId() + "-" + tag.getHardwareSubIndex() + tag.getSensorType().getConfigChar() + "W ";
                    else
                        channelsString += "C" + tag.getChannel() + ":" + (device.isUnitExtension() ? tag.getHardwareSubIndex().toString() : device.getHardwareId()) + tag.getSensorType().getConfigChar() + (device.isUnitExtension() ? "C" : "W") + " ";

                    // Wireless channels are collected for the proxy; for extension tags, the last
                    // one seen becomes extensionUnitChannel.
                    if (!device.isUnitExtension())
                        channelsTank.add(tag.getChannel());
                    else
                        extensionUnitChannel = tag.getChannel();
                }
            }

            // Runs before cleanStorageData, so it still reads the last protocol saved on the unit.
            channelsString = cleanRemainingChannels(channelsString);

            boolean toSendSID = isToSendSID(mJob.getSite());

            // Without a usable SID the part reads "SID: " with nothing after the colon; with one,
            // for example "SID:0000AB12 ".
            sidValue = "SID:" + (toSendSID ? getSidFromPublicId(mJob.getSite()) : sidValue) + " ";
            String serverPhone = loadServerPhone();
            // The SRV part is added only when a server phone was found.
            if (serverPhone != null && !serverPhone.isEmpty())
                sidValue += "SRV:" + serverPhone + " ";
            // The result has the shape "SID:<sid> [SRV:<phone> ]SYS:<sim number>".
            sysValue = sidValue + "SYS:" + mUnit.getSimCard().getNumber();
            telValue += "TEL:" + Utils.removePhoneNumberChars(myPhoneNumber);

            // Clears the old readings in storage first and then on screen, so rows and header do
            // not show values from a previous message.
            cleanStorageData();
            cleanLabelsData();

            mUnit.setSentMessage(true);
            mUnit.save();

            ChangeStatusSendButton(false);

            // show status message
            textStatusMessage.setText(getString(R.string.sms_status_message_being_to_sent, Utils.parseTimestampToStringHour(cal.getTimeInMillis(), DateFormat.SHORT), smsTimeout));

            Integer[] channels = new Integer[channelsTank.size()];
            channelsTank.toArray(channels);

            // The maximum SMS length comes from the app preferences.
            Preferences preferences = new Preferences(LynxApp.getInstance().getContext());
            ((ILoggerProtocolLogic) proxy).SendSetupMessage(Utils.removePhoneNumberChars(mUnit.getSimCard().getNumber()), channelsString, sysValue, telValue, extensionUnitChannel, channels, toSendSID, preferences.getSmsMaxLength());
            // Rows show loading until replies or a timeout change them.
            changeStatusSmsImages(StatusSms.LOADING);

        } catch (Exception e) {
            // Any exception while building or sending ends with the incorrect-stored-information
            // warning; if it happens before the clearing step, nothing has changed.
            e.printStackTrace();
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_incorrect_local_storage_information_message));
        }
    }

    /**
     * Sends the wake-up and info messages for the wake-up/info type; it needs a non-empty
     * DEVICE_PASS value from the configuration templates of the unit type and extension device
     * type.
     */
    private void sendSmsForTekelek(ISMSBroadcast broadcast, long milisTimeout) {
        try {
            Calendar cal = Calendar.getInstance();
            String devicePass = "";
            Device deviceWithExtension = mUnit.getDeviceWithUnitExtension();
            // A unit without an extension device ends in the catch below with the
            // stored-information warning.
            List<ConfigurationTemplateDeviceType> configurationTemplateDeviceTypeList = ConfigurationTemplateDeviceType.getConfigurationTemplateDeviceTypes(mUnit.getUnitType(), deviceWithExtension.getDeviceType());
            if (configurationTemplateDeviceTypeList != null && !configurationTemplateDeviceTypeList.isEmpty()) {
                for (ConfigurationTemplateDeviceType configurationTemplateDeviceType : configurationTemplateDeviceTypeList) {
                    if (configurationTemplateDeviceType.getCode().equals(ConfigurationTemplatesDeviceTypesEnum.DEVICE_PASS.toString()) && configurationTemplateDeviceType.getValue() != null && !configurationTemplateDeviceType.getValue().isEmpty()) {
                        devicePass = configurationTemplateDeviceType.getValue();
                        break;
                    }
                }
            }

            // Without a device password nothing is cleared or sent.
            if (devicePass.isEmpty()) {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_no_device_pass_defined));
                return;
            }

            cleanStorageData();
            cleanLabelsData();

            mUnit.setSentMessage(true);
            mUnit.save();

            ChangeStatusSendButton(false);

            // show status message
            textStatusMessage.setText(getString(R.string.sms_status_message_being_to_sent, Utils.parseTimestampToStringHour(cal.getTimeInMillis(), DateFormat.SHORT), smsTimeout));
            // The proxy is created only after the state is cleared; the wake-up message is sent
            // before the info request.
            proxy = new TekelekProxy<>(new TekelekCodec(), broadcast, milisTimeout, this.messageListener, getActivity());
            ((ITekelekProtocolLogic) proxy).SendWakeUpMessage(Utils.removePhoneNumberChars(mUnit.getSimCard().getNumber()), devicePass);
            ((ITekelekProtocolLogic) proxy).SendInfoMessage(Utils.removePhoneNumberChars(mUnit.getSimCard().getNumber()));
            changeStatusSmsImages(StatusSms.LOADING);
        } catch (Exception e) {
            e.printStackTrace();
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.sms_incorrect_local_storage_information_message));
        }
    }

    /**
     * True as soon as one wireless tag has a non-zero sub-index or the PULSES tag type; that
     * switches every wireless channel to the "id-subindex" form.
     */
    private boolean isToIncludeHardwareSubIndex(List<Device> devices) {
        for (Device device : devices) {
            List<Tag> tags = device.getTags();
            for (Tag tag : tags) {

                if (!device.isUnitExtension() && (tag.getHardwareSubIndex() != 0 || tag.getTagType().getCode().equals("PULSES"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Installation jobs use the customer's server phone; maintenance jobs use the SIM's mobile
     * network phone when the SIM names a network, or the customer's when it does not. Other job
     * types, and networks without a phone, give null.
     */
    private String loadServerPhone() {
        if (mJob.getFieldOperationType().getCode().toUpperCase().equals(FieldOperationType.INSTALLATION.toString().toUpperCase())) {
            return CustomerUtils.getMobileNetworkServerPhoneFromCustomer(mJob);
        } else if (mJob.getFieldOperationType().getCode().toUpperCase().equals(FieldOperationType.MAINTENANCE.toString().toUpperCase())) {
            SimCard simcard = mUnit.getSimCard();
            if (simcard != null) {

                if (simcard.getMobileNetworkId() == null) {
                    return CustomerUtils.getMobileNetworkServerPhoneFromCustomer(mJob);
                } else {
                    MobileNetwork mobileNetwork = MobileNetwork.findMobileNetworkByApiId(simcard.getMobileNetworkId());
                    if (mobileNetwork != null && mobileNetwork.getServerPhone() != null && !mobileNetwork.getServerPhone().isEmpty()) {
                        return mobileNetwork.getServerPhone();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets the header labels and the row values on screen; the row Tag objects are changed here
     * but not saved, since cleanStorageData persists the stored values.
     */
    private void cleanLabelsData() {
        // clear battery and network image
        Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, null, getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
        Utils.checkNetworkSignal(networkSignalImage, networkSignalValue, null, getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
        // show the status message text
        textStatusMessage.setText("");
        //set memory as unspecified
        textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
        //set protocol as unspecified
        textProtocolUsed.setText("--");

        // clean the values read
        if (devicesAdapter != null && devicesAdapter.size() > 0) {
            for (DataAdapter dataAdapter : devicesAdapter) {

                if (dataAdapter.getTag() != null) {

                    dataAdapter.getTag().setValueSms(null);
                    dataAdapter.getTag().setValueSmsDate(null);
                    dataAdapter.getTag().setValueRead(null);
                    dataAdapter.getTag().setValueReadDate(null);
                    dataAdapter.getTag().setNetworkPercentage(null);
                    dataAdapter.setStatusSms(StatusSms.INVALID);
                    dataAdapter.setChannelValue("");
                    dataAdapter.setChannelManualReadingValue("");

                    // clear network signal value
                    if (dataAdapter.getTag().getDevice() != null && !dataAdapter.getTag().getDevice().isUnitExtension()) {
                        dataAdapter.setRadioQuality("--");
                    }
                }
            }

            // refresh the list
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Clears every stored tag reading and the unit's header values, protocol, unknown number and
     * skip flag, and saves each record, so a new validation starts from nothing.
     */
    private void cleanStorageData() {

        List<Device> devices = mUnit.getDevices();

        for (Device device : devices) {
            List<Tag> tags = device.getTags();
            for (Tag tag : tags) {
                tag.setValueSms(null);
                tag.setValueSmsDate(null);
                tag.setValueRead(null);
                tag.setValueReadDate(null);
                tag.setNetworkPercentage(null);
                tag.save();
            }
        }

        mUnit.setFirmwareVersion(null);
        mUnit.setBatteryLevel(null);
        mUnit.setNetworkSignalQuality(null);
        mUnit.setDate(null);
        mUnit.setMemoryState(null);
        mUnit.setSmsProtocol(null);
        mUnit.setUnknownPhoneMessage(null);
        mUnit.setSkipValidation(false);
        mUnit.save();
    }

    /**
     * Gives every row the same state and redraws the list; it does nothing until the rows exist.
     */
    private void changeStatusSmsImages(StatusSms status) {
        if (mListView != null && devicesAdapter != null && devicesAdapter.size() > 0) {
            for (DataAdapter dataAdapter : devicesAdapter) {
                dataAdapter.setStatusSms(status);
            }

            // refresh the list
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    private String cleanRemainingChannels(String channelsString) {
        // units with 9 or more devices don't need this logic

        if (mUnit.getDevices().size() < 9) {
            int nChannels;

            if (mUnit.getSmsProtocol() != null && mUnit.getSmsProtocol().equalsIgnoreCase(SmsProtocol.I.toString())) {
                nChannels = 10;
            } else {
                nChannels = 6;
            }

            for (int i = 1; i < nChannels; i++) {
                String channelStr = "C" + i;
                // The check is a case-insensitive substring search, so an existing "C10" token
                // also counts as containing "C1".
                if (!channelsString.toUpperCase().contains(channelStr.toUpperCase()))
                    channelsString += channelStr + ":-- ";
            }
        }

        return channelsString;
    }

    /**
     * Builds the 8-character SID from the site's public id: the last eight characters, left-padded
     * with zeros. For example, "AB12" gives "0000AB12" and "XY123456789" gives "23456789"; a null
     * or empty id gives null.
     */
    private String getSidFromPublicId(Site site) {
        if (site == null || site.getPublicId() == null || site.getPublicId().isEmpty())
            return null;

        // Any character outside letters, digits, underscore and hyphen gives a fixed SID of eight
        // zeros.
        if (!site.getPublicId().matches("^[a-zA-Z0-9_-]*$"))
            return "00000000";

        String SIDstring = "";
        String paddedSid = "";

        for (int i = site.getPublicId().length() - 1; i >= 0; i--) {
            paddedSid = SIDstring = site.getPublicId().charAt(i) + SIDstring;
            if (paddedSid.length() == 8) {
                break;
            }
        }

        paddedSid = SIDstring;
        while (paddedSid.length() != 8) {
            paddedSid = "0" + paddedSid;
        }

        return paddedSid;
    }

    /**
     * The SID is left out when it is null, empty or contains the letter C in any case; for
     * example, "0000AC12" is not sent.
     */
    private boolean isToSendSID(Site site) {
        boolean toSend = true;

        String sid = getSidFromPublicId(site);

        if (sid == null || sid.isEmpty() || sid.toUpperCase().contains("C"))
            toSend = false;

        return toSend;
    }

    /**
     * Records the unit as a faulty-equipment candidate for this job, by hardware id and ERP
     * reference.
     */
    private void markUnitAsFaulty() {
        FaultyEquipment.markEquipmentCandidateAsFaulty(mUnit.getHardwareId(), mUnit.getReferenceERP(), EquipmentType.UNIT, mJob);
    }

    /**
     * Uses the device type's ERP reference when there is one, otherwise an empty reference.
     */
    private void markDeviceAsFaulty(Device device, EquipmentType equipmentType) {
        String referenceErp = "";

        if (
                device.getDeviceType() != null &&
                        device.getDeviceType().getReferenceERP() != null
                ) {
            referenceErp = device.getDeviceType().getReferenceERP();
        }

        FaultyEquipment.markEquipmentCandidateAsFaulty(device.getHardwareId(), referenceErp, equipmentType, mJob);
    }

    /**
     * Logger units are checked at unit level first and then tag by tag.
     */
    private void handleFaultyEquipment() {
        //verificar se tem equipamentos defeituosos

        checkIfUnitIsFaulty();
        checkIfSomeDeviceIsFaulty();
    }

    private void checkIfUnitIsFaulty() {
        // faulty when memory state, battery or network signal are missing or bad
        if (mUnit.getMemoryState() == null || !mUnit.getMemoryState() || mUnit.getBatteryLevel() == null || mUnit.getNetworkSignalQuality() == null || mUnit.getNetworkSignalQuality() < 6) {
            markUnitAsFaulty();
        } else {
            if (mJob.getFieldOperationType().getCode().toUpperCase().equals(FieldOperationType.MAINTENANCE.toString().toUpperCase())) {
                if (mUnit.getBatteryLevel() < 2.1) {
                    markUnitAsFaulty();
                }
            } else {
                if (mUnit.getBatteryLevel() < 2.6) {
                    markUnitAsFaulty();
                }
            }
        }
    }

    /**
     * Each tag without an SMS value marks its owner: the unit for extension tags, the device
     * otherwise. A device with two missing tags is marked twice.
     */
    private void checkIfSomeDeviceIsFaulty() {
        List<Device> devices = mUnit.getDevices();

        if (devices == null) {
            return;
        }

        for (Device device : devices) {
            List<Tag> tags = device.getTags();
            for (Tag tag : tags) {
                if (tag.getValueSms() == null) {
                    if (device.isUnitExtension()) {
                        markUnitAsFaulty();
                    } else {
                        markDeviceAsFaulty(device, EquipmentType.DEVICE);
                    }
                }
            }
        }
    }

    /**
     * The wake-up/info type has a single tag on the extension device; a missing SMS value there
     * marks the unit.
     */
    private void checkIfTekelekIsFaulty() {
        List<Device> devices = mUnit.getDevices();

        if (devices == null) {
            return;
        }

        Device deviceWithExtension = mUnit.getDeviceWithUnitExtension();
        List<Tag> tags = deviceWithExtension.getTags();
        if (tags != null && tags.size() > 0 && tags.get(0).getValueSms() == null) {
            markUnitAsFaulty();
        }
    }

    /**
     * true re-enables the button as a static progress button with the primary colour and unlocks
     * the menu; false shows an endless spinner, locks the menu and disables the next button.
     */
    private void ChangeStatusValidateOnlineButton(boolean status) {

        if (status) {
            buttonValidateOnline.setEnabled(true);
            buttonValidateOnline.setMode(ActionProcessButton.Mode.PROGRESS);
            buttonValidateOnline.setProgress(0);
            buttonValidateOnline.setBackgroundColor(getResources().getColor(R.color.bbutton_primary));
            handlerMenuItems(true);
        } else {
            buttonValidateOnline.setEnabled(false);
            buttonValidateOnline.setMode(ActionProcessButton.Mode.ENDLESS);
            buttonValidateOnline.setProgress(50);
            handlerMenuItems(false);
            buttonNext.setEnabled(false);
        }
    }

    /**
     * True when every row with a tag has some last value on the same channel; it stops at the
     * first row without one, an empty row list gives true, and null last values give false as soon
     * as a tag exists.
     */
    private boolean ReceivedAllTags(UnitLastInfo result) {
        boolean ReceivedAllTags = true;
        for (DataAdapter adapter : devicesAdapter) {

            if (adapter.getTag() != null) {

                ReceivedAllTags = false;
                if (result.getLastValues() == null)
                    break;
                for (LastValue lastValue : result.getLastValues()) {

                    if (lastValue.getChannel() != null && lastValue.getChannel().equals(adapter.getTag().getChannel())) {
                        ReceivedAllTags = true;
                        break;
                    }
                }
            }

            if (!ReceivedAllTags)
                break;
        }
        return ReceivedAllTags;
    }

    /**
     * Fills the header from server values: battery and network when present, memory good only when
     * it equals 1, and the protocol label for the two logger codes.
     */
    private void FillHeaderUnitInformation(UnitLastInfo serverMessage) {
        if (serverMessage.getBattery() != null)
            Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, serverMessage.getBattery(), getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
        if (serverMessage.getNetworkSignal() != null)
            Utils.checkNetworkSignal(networkSignalImage, networkSignalValue, serverMessage.getNetworkSignal(), getActivity(), ((BaseActivity) getActivity()).getThemeSelected());

        if (serverMessage.getMemory() != null) {

            int memStateId = serverMessage.getMemory() != null && serverMessage.getMemory() == 1 ? R.string.memory_state_part2_good : R.string.memory_state_part2_damaged;

            textMemoryState.setText(getString(memStateId));
        } else {
            textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
        }

        if (serverMessage.getProtocol() != null && serverMessage.getProtocol().getCode() != null) {
            if (serverMessage.getProtocol().getCode().equals(UnitProtocol.ILOGGER.toString())) {
                textProtocolUsed.setText(protocolItems[0]);
                // Saving the label also stores the matching SmsProtocol on the unit.
                saveProtocolUsed(protocolItems[0]);
            } else if (serverMessage.getProtocol().getCode().equals(UnitProtocol.ILOGGER_REPSOL.toString())) {
                textProtocolUsed.setText(protocolItems[1]);
                saveProtocolUsed(protocolItems[1]);
            }
        }
    }

    /**
     * Copies server values into matching rows by channel, then saves the header and channel
     * values. Under the second logger protocol rows are wired; otherwise wireless rows also get
     * their radio quality.
     */
    private void FillDataAdapterSetupTagsInformation(UnitLastInfo serverMessage) {

        if (serverMessage.getLastValues() != null) {
            boolean isRepsol = serverMessage.getProtocol() != null && serverMessage.getProtocol().getCode() != null && serverMessage.getProtocol().getCode().equals(UnitProtocol.ILOGGER_REPSOL.toString());
            for (DataAdapter adapter : devicesAdapter) {

                if (adapter.getTag() != null) {

                    for (LastValue lastValue : serverMessage.getLastValues()) {
                        if (lastValue.getChannel() == adapter.getTag().getChannel()) {
                            if (isRepsol) {
                                adapter.setWireless(false);
                            } else {
                                Device device = adapter.getTag().getDevice();
                                if (device != null && !device.isUnitExtension()) {
                                    adapter.setWireless(true);
                                    if (lastValue.getChannelQualityRadio() != null)
                                        adapter.setRadioQuality(String.valueOf(lastValue.getChannelQualityRadio()));
                                }
                            }

                            // A matched channel without a value stays loading, so the next poll
                            // can still fill it.
                            if (lastValue.getValue() != null) {
                                adapter.setStatusSms(StatusSms.RECEIVED);
                                adapter.setChannelValue(String.valueOf(lastValue.getValue()));
                            } else {
                                adapter.setStatusSms(StatusSms.LOADING);
                            }
                        }
                    }
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        // The header and channel values are saved even when getLastValues is null.
        saveValuesLocalStorage(serverMessage.getBattery(), serverMessage.getNetworkSignal(), serverMessage.getMemory());
        saveChannelValues(serverMessage.getLastValues());

    }

    /**
     * For the wake-up/info type only the first row is used: the first last value marks it
     * RECEIVED, and that value is copied to the first tag of the extension device, or null when
     * none came.
     */
    private void FillDataAdapterSetupProtocolTekelek(UnitLastInfo serverMessage) {
        // update protocol label
        if (serverMessage.getProtocol() != null && serverMessage.getProtocol().getCode() != null && serverMessage.getProtocol().getCode().equals(UnitProtocol.TEKELEK.toString())) {
            textProtocolUsed.setText(protocolItems[2]);
            saveProtocolUsed(protocolItems[2]);
        }

        if (devicesAdapter.size() > 0) {
            LastValue lastValue = null;
            Tag tag = devicesAdapter.get(0).getTag();
            if (tag != null && serverMessage.getLastValues() != null && serverMessage.getLastValues().length > 0) {
                // if last value is present, process it
                devicesAdapter.get(0).setStatusSms(StatusSms.RECEIVED);
                lastValue = serverMessage.getLastValues()[0];
                if (lastValue.getValue() != null)
                    devicesAdapter.get(0).setChannelValue(String.valueOf(lastValue.getValue()));
            }

            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

            if (mUnit == null)
                return;

            Device deviceWithUnitExtension = mUnit.getDeviceWithUnitExtension();
            if (deviceWithUnitExtension == null)
                return;
            List<Tag> tags = deviceWithUnitExtension.getTags();
            if (tags != null && !tags.isEmpty()) {
                Tag unitTag = tags.get(0);
                unitTag.setValueSms(lastValue != null ? lastValue.getValue() : null);
                unitTag.setValueSmsDate(generateValueSmsDate());
                unitTag.save();
            }
        }
    }

    /**
     * Matches OTHER-unit values by the unit's hardware id and the channel; a match is marked
     * RECEIVED even when its value is null.
     */
    private void FillDataAdapterSetupUnitNotSupportSms(UnitLastInfo serverMessage){
        for (DataAdapter adapter : devicesAdapter) {

            if (adapter.getTag() != null && serverMessage.getLastValues() != null) {
                for (LastValue lastValue : serverMessage.getLastValues()) {
                    if (lastValue.getHardwareId() != null && lastValue.getHardwareId().equals(mUnit.getHardwareId())
                            && lastValue.getChannel() != null && lastValue.getChannel().equals(adapter.getTag().getChannel())) {

                        Device device = adapter.getTag().getDevice();
                        if (device != null && !device.isUnitExtension()) {
                            adapter.setWireless(true);
                        }

                        adapter.setStatusSms(StatusSms.RECEIVED);
                        adapter.setChannelValue(lastValue.getValue() != null ? String.valueOf(lastValue.getValue()) : null);
                    }
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        saveChannelValues(serverMessage.getLastValues());
    }
    /**
     * Saves value, receive timestamp and network percentage on every tag whose channel matches a
     * last value carrying this unit's hardware id; tags are searched across all devices.
     */
    private void saveChannelValues(LastValue[] lastValues){
        if(mUnit == null || lastValues == null || lastValues.length < 1){
            return;
        }
        List<Device> devices = mUnit.getDevices();
        if(devices == null || devices.isEmpty()){
            return;
        }
        for(LastValue lastValue : lastValues){
            if(lastValue.getHardwareId() != null && lastValue.getHardwareId().equals(mUnit.getHardwareId()) && lastValue.getChannel() != null){
                for(Device device : devices){
                    List<Tag> tags = device.getTags();
                    if(tags == null || tags.isEmpty()){
                        continue;
                    }
                    for(Tag tag : tags){
                        if(tag.getChannel().equals(lastValue.getChannel())){
                            tag.setValueSms(lastValue.getValue());
                            tag.setValueSmsDate(lastValue.getDataReceivedTimestamp());
                            tag.setNetworkPercentage(lastValue.getNetworkPercentage());
                            tag.save();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same locking as the validate-online button, without the colour change and without touching
     * the next button.
     */
    private void ChangeStatusSendButton(boolean status) {

        if (status) {
            buttonSendSms.setEnabled(true);
            buttonSendSms.setMode(ActionProcessButton.Mode.PROGRESS);
            buttonSendSms.setProgress(0);
            handlerMenuItems(true);
        } else {
            buttonSendSms.setEnabled(false);
            buttonSendSms.setMode(ActionProcessButton.Mode.ENDLESS);
            buttonSendSms.setProgress(50);
            handlerMenuItems(false);
        }
    }

    /**
     * -1 is the code handled as a received message: partial messages update the waiting text, and
     * a complete one finishes the run and checks faulty equipment. Codes 1 to 8 have their own
     * texts, and any other code gets the generic retry text.
     */
    private void HandlerMessageILoggerProxy(int result, IMessage msg, boolean isComplete) {
        switch (result) {
            case -1:
                if (msg != null) {
                    HandlerReceiveIloggerMessage((ILoggerMessage) msg);
                    if (!isComplete) {
                        Calendar cal = Calendar.getInstance();
                        textStatusMessage.setText(getString(R.string.sms_status_waiting_more_message, Utils.parseTimestampToStringHour(cal.getTimeInMillis(), DateFormat.SHORT)));
                    } else {
                        StopLoadingStatusSmsImages();

                        textStatusMessage.setText(getString(R.string.sms_status_process_completed));
                        ChangeStatusSendButton(true);

                        //verificar se tem equipamentos defeituosos
                        handleFaultyEquipment();
                    }
                } else {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_try_again_later));


                    changeStatusSmsImages(StatusSms.INVALID);
                    ChangeStatusSendButton(true);
                    textStatusMessage.setText(getString(R.string.sms_status_error_received_no_logger_message));
                }
                break;
            default:
                String error = "";
                switch (result) {
                    case 1:
                        error = getString(R.string.sms_receive_status_error_1);
                        break;
                    case 2:
                        // Code 2 adds the control code reported by the proxy, or an empty string
                        // when there is none.
                        String controlCode = ((ILoggerProtocolLogic) proxy).GetControlCode();
                        controlCode = controlCode == null ? "" : controlCode;
                        error = getString(R.string.sms_receive_status_error_2, controlCode);
                        break;
                    case 3:
                        error = getString(R.string.sms_receive_status_error_3);
                        break;
                    case 4:
                        error = getString(R.string.sms_receive_status_error_4);
                        break;
                    case 5:
                        error = getString(R.string.sms_receive_status_error_5);
                        break;
                    case 6:
                        error = getString(R.string.sms_receive_status_error_6);
                        break;
                    case 7:
                        error = getString(R.string.sms_receive_status_error_7);
                        break;
                    case 8:
                        error = getString(R.string.sms_receive_status_error_8);
                        break;
                    default:
                        error = getString(R.string.error_try_again_later);
                        break;
                }

                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), error);


                changeStatusSmsImages(StatusSms.INVALID);
                ChangeStatusSendButton(true);
                textStatusMessage.setText(error);
                break;
        }
    }

    /**
     * Any result other than -1 is shown as the generic retry error; -1 with a message fills the
     * single row and runs the single-tag faulty check.
     */
    private void HandlerMessageTekelekProxy(int result, IMessage msg) {
        if (result != -1) {
            String error = getString(R.string.error_try_again_later);

            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), error);


            changeStatusSmsImages(StatusSms.INVALID);
            ChangeStatusSendButton(true);
            textStatusMessage.setText(error);
        } else {
            if (msg != null) {
                HandlerReceiveTekelekMessage((ITekelekMessage) msg);
                StopLoadingStatusSmsImages();

                textStatusMessage.setText(getString(R.string.sms_status_process_completed));
                ChangeStatusSendButton(true);

                //verificar se tem equipamentos defeituosos
                checkIfTekelekIsFaulty();
            } else {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_try_again_later));


                changeStatusSmsImages(StatusSms.INVALID);
                ChangeStatusSendButton(true);
                textStatusMessage.setText(getString(R.string.sms_status_error_received_no_logger_message));
            }
        }
    }

    /**
     * Status messages only update the screen, while setup messages also track per-channel
     * completeness and save the values; the protocol type chooses between the first and the second
     * logger format.
     */
    private void HandlerReceiveIloggerMessage(ILoggerMessage message) {

        if (message instanceof StatusMessage) {
            StatusMessage statusMessage = (StatusMessage) message;
            if (statusMessage == null || statusMessage.getTypeProtocol() == null)
                return;
            // The protocol types are compared by their string forms.
            if (statusMessage.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString())) {
                if (statusMessage.getLoggerProtocolIsa() == null)
                    return;
                FillHeaderISAProtocol(statusMessage.getLoggerProtocolIsa());
                FillDataAdapterStatusProtocolIsa(statusMessage.getLoggerProtocolIsa());

            } else if (statusMessage.getTypeProtocol().toString().equals(TypeProtocol.Repsol.toString())) {

                if (statusMessage.getLoggerProtocolRepsol() == null)
                    return;
                FillHeaderRepsolProtocol(statusMessage.getLoggerProtocolRepsol());
                FillDataAdapterStatusProtocolRepsol(statusMessage.getLoggerProtocolRepsol());
            }
        } else if (message instanceof SetUpMessage) {

            SetUpMessage setUpMessage = (SetUpMessage) message;
            if (setUpMessage == null || setUpMessage.getTypeProtocol() == null)
                return;
            if (setUpMessage.getTypeProtocol().toString().equals(TypeProtocol.ISA.toString())) {
                if (setUpMessage.getLoggerProtocolIsa() == null)
                    return;
                FillHeaderISAProtocol(setUpMessage.getLoggerProtocolIsa());
                FillDataAdapterSetupProtocolISA(setUpMessage.getLoggerProtocolIsa());

            } else if (setUpMessage.getTypeProtocol().toString().equals(TypeProtocol.Repsol.toString())) {
                if (setUpMessage.getLoggerProtocolRepsol() == null)
                    return;
                FillHeaderRepsolProtocol(setUpMessage.getLoggerProtocolRepsol());
                FillDataAdapterSetupProtocolRepsol(setUpMessage.getLoggerProtocolRepsol());
            }
        }
    }

    /**
     * Writes the raw battery text first; when it parses, Utils.checkBatteryLevel then updates the
     * icon. A network signal or memory state that cannot be read leaves its previous display or
     * shows unspecified.
     */
    private void FillHeaderISAProtocol(LoggerProtocolIsa protocol) {

        if (protocol != null) {
            batteryLevelValue.setText(protocol.getBattery());
            Float battery = parseBatteryLevel(protocol.getBattery());
            if (battery != null)
                Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, battery, getActivity(), ((BaseActivity) getActivity()).getThemeSelected());

            Float netSignal = parseNetworkSignal(protocol.getNetworkSignal());
            if (netSignal != null)
                Utils.checkNetworkSignal(networkSignalImage, networkSignalValue, netSignal, getActivity(), ((BaseActivity) getActivity()).getThemeSelected());

            Boolean memoryState = checkMemoryStateFromMessage(protocol.getMemoryState());

            if (memoryState != null) {
                int memStateId = memoryState ? R.string.memory_state_part2_good : R.string.memory_state_part2_damaged;
                textMemoryState.setText(getString(memStateId));
            } else {
                textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
            }

            textProtocolUsed.setText(protocolItems[0]);
            saveProtocolUsed(protocolItems[0]);
        }
    }

    /**
     * Status variant for the first logger format: matched rows become RECEIVED with their value,
     * and nothing is saved.
     */
    private void FillDataAdapterStatusProtocolIsa(LoggerProtocolIsa isa) {

        for (DataAdapter adapter : devicesAdapter) {

            if (adapter.getTag() != null && isa.getChannelList() != null) {

                for (Channel channel : isa.getChannelList()) {
                    // Channel numbers arrive as text and are parsed to compare with the tag's
                    // channel.
                    if (Integer.parseInt(channel.getChannelNumber()) == adapter.getTag().getChannel()) {

                        Device device = adapter.getTag().getDevice();
                        if (device != null && !device.isUnitExtension()) {
                            adapter.setWireless(true);
                            adapter.setRadioQuality(channel.getChannnelQualityRadio());
                        }

                        adapter.setStatusSms(StatusSms.RECEIVED);
                        adapter.setChannelValue(channel.getChannelValue());
                    }
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Setup variant: rows stay loading until the channel reports complete, then the header values
     * and channel values are saved.
     */
    private void FillDataAdapterSetupProtocolISA(LoggerProtocolIsa isa) {

        for (DataAdapter adapter : devicesAdapter) {

            if (adapter.getTag() != null && isa.getChannelList() != null) {

                for (Channel channel : isa.getChannelList()) {
                    if (Integer.parseInt(channel.getChannelNumber()) == adapter.getTag().getChannel()) {

                        Device device = adapter.getTag().getDevice();
                        if (device != null && !device.isUnitExtension()) {
                            adapter.setWireless(true);
                            adapter.setRadioQuality(channel.getChannnelQualityRadio());
                        }

                        if (channel.isComplete())
                            adapter.setStatusSms(StatusSms.RECEIVED);
                        else
                            adapter.setStatusSms(StatusSms.LOADING);

                        adapter.setChannelValue(channel.getChannelValue());
                    }
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        // Stores battery, network, firmware, clock and memory from the message on the unit.
        saveValuesLocalStorage(isa.getBattery(), isa.getNetworkSignal(), isa.getFirmwareVersion(), isa.getClock(), isa.getMemoryState());
        if (mUnit != null) {
            List<Device> devices = mUnit.getDevices();
            if (devices != null && !devices.isEmpty()) {
                saveChannelValues(isa.getChannelList());
            }
        }

    }

    /**
     * Header fill for the second logger format; it matches the first format except that it writes
     * protocol label index 1.
     */
    private void FillHeaderRepsolProtocol(LoggerProtocolRepsol protocol) {

        if (protocol != null) {
            batteryLevelValue.setText(protocol.getBattery());

            Float battery = parseBatteryLevel(protocol.getBattery());
            if (battery != null)
                Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, battery, getActivity(), ((BaseActivity) getActivity()).getThemeSelected());

            Float netSignal = parseNetworkSignal(protocol.getNetworkSignal());
            if (netSignal != null)
                Utils.checkNetworkSignal(networkSignalImage, networkSignalValue, netSignal, getActivity(), ((BaseActivity) getActivity()).getThemeSelected());

            Boolean memoryState = checkMemoryStateFromMessage(protocol.getMemoryState());

            if (memoryState != null) {

                textMemoryState.setText(memoryState ? getString(R.string.memory_state_part2_good) : getString(R.string.memory_state_part2_damaged));
            } else {
                textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
            }

            textProtocolUsed.setText(protocolItems[1]);
            saveProtocolUsed(protocolItems[1]);
        }
    }

    /**
     * Status variant for the second logger format: matched sensors mark their rows wired and
     * RECEIVED, and nothing is saved.
     */
    private void FillDataAdapterStatusProtocolRepsol(LoggerProtocolRepsol repsol) {
        for (DataAdapter adapter : devicesAdapter) {

            if (adapter.getTag() != null && repsol.getSensorList() != null) {

                for (Sensor sensor : repsol.getSensorList()) {
                    if (Integer.parseInt(sensor.getNumber()) == adapter.getTag().getChannel()) {

                        adapter.setWireless(false);
                        adapter.setStatusSms(StatusSms.RECEIVED);
                        adapter.setChannelValue(sensor.getValue());
                    }
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Setup variant: rows stay loading until the sensor reports complete; the header values and
     * sensor values are then saved.
     */
    private void FillDataAdapterSetupProtocolRepsol(LoggerProtocolRepsol repsol) {

        for (DataAdapter adapter : devicesAdapter) {

            if (adapter.getTag() != null && repsol.getSensorList() != null) {


                for (Sensor sensor : repsol.getSensorList()) {
                    if (Integer.parseInt(sensor.getNumber()) == adapter.getTag().getChannel()) {

                        adapter.setWireless(false);

                        if (sensor.isComplete())
                            adapter.setStatusSms(StatusSms.RECEIVED);
                        else
                            adapter.setStatusSms(StatusSms.LOADING);

                        adapter.setChannelValue(sensor.getValue());
                    }
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

        saveValuesLocalStorage(repsol.getBattery(), repsol.getNetworkSignal(), repsol.getFirmwareVersion(), repsol.getClock(), repsol.getMemoryState());
        saveSensorsValues(repsol.getSensorList());
    }

    /**
     * Ignores messages that are not of the wake-up/info protocol or carry no protocol body;
     * otherwise it sets the protocol label and fills the single row.
     */
    private void HandlerReceiveTekelekMessage(ITekelekMessage message) {
        InfoMessage infoMessage = (InfoMessage) message;
        if (infoMessage == null || infoMessage.getTypeProtocol() == null || !infoMessage.getTypeProtocol().toString().equals(TypeProtocol.TEKELEK.toString()) || infoMessage.getTekelekProtocol() == null)
            return;

        textProtocolUsed.setText(protocolItems[2]);
        saveProtocolUsed(protocolItems[2]);
        FillDataAdapterSetupProtocolTekelek(infoMessage.getTekelekProtocol());
    }

    /**
     * Shows the reported ullage text in the first row and saves it, parsed as a number, on the
     * extension device's first tag.
     */
    private void FillDataAdapterSetupProtocolTekelek(TekelekProtocol protocol) {

        if (devicesAdapter.size() > 0) {

            if (devicesAdapter.get(0).getTag() != null && protocol.getUllage() != null) {
                devicesAdapter.get(0).setStatusSms(StatusSms.RECEIVED);
                devicesAdapter.get(0).setChannelValue(protocol.getUllage());
            }
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
            if (mUnit == null)
                return;

            Device deviceWithUnitExtension = mUnit.getDeviceWithUnitExtension();
            if (deviceWithUnitExtension == null)
                return;
            List<Tag> tags = deviceWithUnitExtension.getTags();
            if (tags != null && !tags.isEmpty()) {
                Tag unitTag = tags.get(0);
                Double sensorOutputOrUllage = null;
                try {
                    // Text that does not parse is stored as null, with a fresh SMS date.
                    sensorOutputOrUllage = Double.parseDouble(protocol.getUllage());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                unitTag.setValueSms(sensorOutputOrUllage);
                unitTag.setValueSmsDate(generateValueSmsDate());
                unitTag.save();
            }
        }
    }

    /**
     * Same matching as the server-reply variant above, followed by saving value and timestamp
     * without the network percentage.
     */
    private void FillDataAdapterSetupUnitNotSupportSms(LastValue[] lastValues) {
        for (DataAdapter adapter : devicesAdapter) {

            if (adapter.getTag() != null && lastValues != null) {
                for (LastValue lastValue : lastValues) {
                    if (lastValue.getHardwareId() != null && lastValue.getHardwareId().equals(mUnit.getHardwareId())
                            && lastValue.getChannel() != null && lastValue.getChannel().equals(adapter.getTag().getChannel())) {

                        Device device = adapter.getTag().getDevice();
                        if (device != null && !device.isUnitExtension()) {
                            adapter.setWireless(true);
                        }

                        adapter.setStatusSms(StatusSms.RECEIVED);
                        adapter.setChannelValue(lastValue.getValue() != null ? String.valueOf(lastValue.getValue()) : null);
                    }
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        // save the received values in the local storage
        if(mUnit == null || lastValues == null || lastValues.length < 1){
            return;
        }
        List<Device> devices = mUnit.getDevices();
        if(devices == null || devices.isEmpty()){
            return;
        }
        for(LastValue lastValue : lastValues){
            if(lastValue.getHardwareId() != null && lastValue.getHardwareId().equals(mUnit.getHardwareId()) && lastValue.getChannel() != null){
                for(Device device : devices){
                    List<Tag> tags = device.getTags();
                    if(tags == null || tags.isEmpty()){
                        continue;
                    }
                    for(Tag tag : tags){
                        if(tag.getChannel().equals(lastValue.getChannel())){
                            tag.setValueSms(lastValue.getValue());
                            tag.setValueSmsDate(lastValue.getDataReceivedTimestamp());
                            tag.save();
                        }
                    }
                }
            }
        }
    }


    /**
     * Translates a protocol label back to SmsProtocol by its index in protocolItems; an unknown
     * label leaves the protocol unchanged but still saves.
     */
    private void saveProtocolUsed(String protocolName) {
        if (protocolName.equals(protocolItems[0]))
            mUnit.setSmsProtocol(SmsProtocol.I.toString());
        else if (protocolName.equals(protocolItems[1]))
            mUnit.setSmsProtocol(SmsProtocol.R.toString());
        else if (protocolName.equals(protocolItems[2]))
            mUnit.setSmsProtocol(SmsProtocol.TEKELEK.toString());
        mUnit.save();
    }

    /**
     * Server-reply variant: numeric battery, network and memory.
     */
    private void saveValuesLocalStorage(Float battery, Float networkSignal, Float memoryState) {
        if (mUnit == null)
            return;

        saveBatteryLevel(battery);
        saveNetworkSignal(networkSignal);
        saveMemoryState(memoryState);
    }

    /**
     * SMS variant: text fields that are parsed before saving, plus firmware and clock.
     */
    private void saveValuesLocalStorage(String battery, String networkSignal, String fwVersion, String clock, String memState) {
        if (mUnit == null)
            return;

        saveBatteryLevel(battery);
        saveNetworkSignal(networkSignal);
        saveFwVersion(fwVersion);
        saveEquipmentDateTime(clock);
        saveMemoryState(memState);
    }

    /**
     * Restores the header from the unit record; the protocol is compared in upper case against the
     * SmsProtocol names.
     */
    private void loadValuesFromStorage() {
        if (mUnit == null) {
            return;
        }

        Utils.checkNetworkSignal(networkSignalImage, networkSignalValue, mUnit.getNetworkSignalQuality(), getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
        Utils.checkBatteryLevel(batteryLevelImage, batteryLevelValue, mUnit.getBatteryLevel(), getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
        Boolean memoryState = mUnit.getMemoryState();
        if (memoryState != null) {
            int memStateId = memoryState ? R.string.memory_state_part2_good : R.string.memory_state_part2_damaged;
            textMemoryState.setText(getString(memStateId));
        } else {
            textMemoryState.setText(getString(R.string.memory_state_part2_unspecified));
        }
        if (mUnit.getSmsProtocol() != null && !mUnit.getSmsProtocol().isEmpty()) {
            if (mUnit.getSmsProtocol().toUpperCase().equals(SmsProtocol.I.toString())) {
                textProtocolUsed.setText(protocolItems[0]);
            } else if (mUnit.getSmsProtocol().toUpperCase().equals(SmsProtocol.R.toString())) {
                textProtocolUsed.setText(protocolItems[1]);
            } else if (mUnit.getSmsProtocol().toUpperCase().equals(SmsProtocol.TEKELEK.toString())) {
                textProtocolUsed.setText(protocolItems[2]);
            }
        }
    }

    /**
     * Reads the number before the first "V"; for example, "3.6V" gives 3.6. Text that cannot be
     * parsed, including null, gives null.
     */
    private Float parseBatteryLevel(String batteryLevel) {

        Float result = null;
        try {
            String[] values = batteryLevel.toUpperCase().split("V");
            if (values.length > 0) {
                result = Float.parseFloat(values[0]);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    private Float parseNetworkSignal(String networkSignal) {

        Float result = null;
        try {
            result = Float.parseFloat(networkSignal);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    private void saveBatteryLevel(Float batteryLevel) {
        mUnit.setBatteryLevel(batteryLevel);
        mUnit.save();
    }

    /**
     * Parses like parseBatteryLevel; a value that cannot be parsed is stored as null.
     */
    private void saveBatteryLevel(String batteryLevel) {

        Float batteryValue = null;
        try {
            String[] values = batteryLevel.toUpperCase().split("V");
            if (values.length > 0) {
                batteryValue = Float.parseFloat(values[0]);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mUnit.setBatteryLevel(batteryValue);
        mUnit.save();
    }

    private void saveNetworkSignal(Float networkSignal) {
        mUnit.setNetworkSignalQuality(networkSignal);
        mUnit.save();
    }

    /**
     * Text that is not a float, including null, is stored as null.
     */
    private void saveNetworkSignal(String networkSignal) {

        Float netSignal = null;
        try {
            netSignal = Float.parseFloat(networkSignal);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mUnit.setNetworkSignalQuality(netSignal);
        mUnit.save();
    }

    private void saveFwVersion(String fwVersion) {
        mUnit.setFirmwareVersion(fwVersion);
        mUnit.save();
    }

    /**
     * Converts the logger clock to an ISO date; any shape other than date and time separated by a
     * single space stores a null date.
     */
    private void saveEquipmentDateTime(String clock) {

        String result = null;
        try {

            // clock format: yy/MM/dd HH:mm[:ss]
            String[] values = clock.split(" ");
            if (values.length == 2) {
                String[] days = values[0].split("/");
                if (days.length == 3) {
                    Calendar cal = Calendar.getInstance();
                    // Two-digit years are taken as 2000 onwards, and months are shifted down by
                    // one because Calendar months count from 0.
                    cal.set(Calendar.YEAR, Integer.parseInt(days[0]) + 2000);
                    cal.set(Calendar.MONTH, Integer.parseInt(days[1]) - 1);
                    cal.set(Calendar.DATE, Integer.parseInt(days[2]));

                    values = values[1].split(":");
                    if (values.length > 1) {
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(values[0]));
                        cal.set(Calendar.MINUTE, Integer.parseInt(values[1]));

                    }
                    // Without a seconds part, the seconds keep the current time's value.
                    if (values.length == 3)
                        cal.set(Calendar.SECOND, Integer.parseInt(values[2]));
                    result = Utils.convertToISOStringFromCalendar(cal);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mUnit.setDate(result);
        mUnit.save();
    }

    /**
     * Parses each matched channel's text as the number before "-", or before "%" when no "-" split
     * happens; for example, "45.5-12" gives 45.5. Unparsed values are stored as null with a fresh
     * date.
     */
    private void saveChannelValues(List<Channel> channelList) {

        if (channelList == null || channelList.size() <= 0)
            return;
        for (Channel channel : channelList) {
            for (Device device : mUnit.getDevices()) {

                List<Tag> tags = device.getTags();
                if (tags == null || tags.isEmpty())
                    continue;

                for (Tag tag : tags) {
                    if (tag.getChannel() == Integer.parseInt(channel.getChannelNumber())) {
                        Double sensorOutputOrUllage = null;
                        try {
                            String[] values = channel.getChannelValue().split("-");
                            if (values.length < 2)
                                values = channel.getChannelValue().split("%");
                            if (values.length > 1) {
                                sensorOutputOrUllage = Double.parseDouble(values[0]);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        tag.setValueSms(sensorOutputOrUllage);
                        tag.setValueSmsDate(generateValueSmsDate());
                        tag.save();
                    }
                }
            }
        }
    }

    /**
     * Parses each matched sensor's text as the number before "-" or "%"; for example, "80%" gives
     * 80.0. Text that does not parse is stored as null.
     */
    private void saveSensorsValues(List<Sensor> sensorList) {
        if (sensorList == null || sensorList.size() <= 0)
            return;
        for (Sensor sensor : sensorList) {
            for (Device device : mUnit.getDevices()) {
                List<Tag> tags = device.getTags();
                for (Tag tag : tags) {
                    if (tag.getChannel() == Integer.parseInt(sensor.getNumber())) {
                        Double sensorOutputOrUllage = null;
                        try {
                            String[] values = sensor.getValue().split("-");
                            if (values.length < 2)
                                values = sensor.getValue().split("%");
                            if (values.length > 0) {
                                sensorOutputOrUllage = Double.parseDouble(values[0]);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        tag.setValueSms(sensorOutputOrUllage);
                        tag.setValueSmsDate(generateValueSmsDate());
                        tag.save();
                    }
                }
            }
        }
    }


    /**
     * 1 means good and 0 means damaged; any other value, or null, stores an unknown state. The job
     * is saved as well.
     */
    private void saveMemoryState(Float memoryValue) {

        Boolean memoryState = null;

        if (memoryValue != null) {
            if (memoryValue == 1) {
                memoryState = true;
            } else if (memoryValue == 0) {
                memoryState = false;
            }
        }
        mUnit.setMemoryState(memoryState);
        mUnit.save();
        mJob.save();
    }

    private void saveMemoryState(String memoryState) {

        mUnit.setMemoryState(checkMemoryStateFromMessage(memoryState));
        mUnit.save();
        mJob.save();
    }

    /**
     * Strips whitespace before parsing, so " 1 " gives true and "0" gives false; other numbers,
     * non-numeric text or empty text give null.
     */
    private Boolean checkMemoryStateFromMessage(String memoryState) {

        Boolean result = null;

        try {

            if (memoryState != null && !memoryState.isEmpty()) {
                if (Integer.parseInt(memoryState.replaceAll("\\s+", "")) == 0) {
                    return false;
                } else if (Integer.parseInt(memoryState.replaceAll("\\s+", "")) == 1) {
                    return true;
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Rows still loading at the end of a run are switched to the error state; rows in other states
     * are kept.
     */
    private void StopLoadingStatusSmsImages() {
        if (mListView != null && devicesAdapter != null && devicesAdapter.size() > 0) {
            for (DataAdapter dataAdapter : devicesAdapter) {

                if (dataAdapter.getStatusSms().name().equals(StatusSms.LOADING.toString())) {
                    dataAdapter.setStatusSms(StatusSms.INVALID);
                }
            }

            // refresh the list
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Forwards a URI to the hosting activity's listener when one is attached.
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
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (proxy != null)
            proxy.StopBroadcast();

        SessionsManager.SetDefaultHttpClientTimeout();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shown when leaving while the SMS proxy is still running; confirming leaves through
     * forceGoBack.
     */
    private void showDialogToStopListenerAndExit() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.sms_exit_fragment_alert_dialog_title));
        builder.content(getResources().getString(R.string.sms_exit_fragment_alert_dialog_content));
        builder.positiveText(getResources().getString(R.string.sms_exit_fragment_alert_dialog_positive));
        builder.negativeText(getResources().getString(R.string.sms_exit_fragment_alert_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                forceGoBack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sms, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_camera:
                Intent intent = new Intent(getActivity(), PhotosActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong(BundleKey.JOBID.toString(), ((JobsActivity) getActivity()).getJob().getId());
                bundle.putBoolean(BundleKey.IS_CLOSE.toString(), true);
                // Passes 2 under MIN_PHOTOS, together with the close flag and the current theme.
                bundle.putInt(BundleKey.MIN_PHOTOS.toString(), 2);
                bundle.putBoolean(BundleKey.THEME_LIGHT.toString(), ((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.action_obs:
                ((JobsActivity) getActivity()).switchFragment(new ObservationsFragment());
                break;
            default:
                goBackHandler();
                break;
        }
        // handle the home button
        return true;
    }

    /**
     * Asks for confirmation only while the proxy is running; otherwise it leaves at once.
     */
    private void goBackHandler() {
        if (proxy != null && proxy.IsRunning()) {
            showDialogToStopListenerAndExit();
        } else {
            forceGoBack();
        }
    }

    /**
     * Leaves the screen with warnings when needed. Complete fields may show the low-coverage
     * warning for the checked unit type, or a count of wireless rows above 85 or unreadable;
     * incomplete fields show the returned message. Each confirmation pops the back stack.
     */
    private void forceGoBack() {
        CustomTupleH<Boolean, String, Integer> isAlreadyReceivedAllFieldsFromMessageResult = SetupUtils.isAlreadyReceivedAllFieldsFromMessage(mUnit, mJob, mProductType, getActivity());
        if (isAlreadyReceivedAllFieldsFromMessageResult.getT()) {
            // Same low-coverage condition as in goToNextFragment: T true, U equal to 1, the
            // message in V.
            if (mUnit.getUnitType().getCode().equals(UnitTypesEnum.SC471.toString()) && isAlreadyReceivedAllFieldsFromMessageResult.getU() != null && isAlreadyReceivedAllFieldsFromMessageResult.getU() == 1) {
                //mostrar aviso
                ((BaseActivity) getActivity()).showPopupWarningMessageHtml(getActivity(), getString(R.string.device_network_coverage_low_signal_dialog_title), isAlreadyReceivedAllFieldsFromMessageResult.getV(), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        GoToNextFragmentHandler(false);
                    }
                });
                return;
            }
            // With no rows there is no signal to inspect, so it leaves directly.
            if (devicesAdapter == null || devicesAdapter.isEmpty()) {
                GoToNextFragmentHandler(false);
            } else {
                int tanksCountWithSignalQualityHigherThanTheGood = 0;
                for (DataAdapter dataAdapter : devicesAdapter) {
                    if (dataAdapter.getTag() != null && dataAdapter.getTag().getDevice() != null && !dataAdapter.getTag().getDevice().isUnitExtension()) {
                        try {
                            Float radioQuality = Float.valueOf(dataAdapter.getRadioQuality());
                            if (!(radioQuality > 85.0F)) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // an unreadable radio quality is counted as well
                        tanksCountWithSignalQualityHigherThanTheGood++;
                    }
                }
                if (tanksCountWithSignalQualityHigherThanTheGood == 0) {
                    GoToNextFragmentHandler(false);
                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title(getResources().getString(R.string.warning_title));
                    // The row count selects the plural form and is inserted with the threshold,
                    // formatted as "85".
                    builder.content(getResources().getQuantityString(R.plurals.sms_network_signal_tank_dialog_message, tanksCountWithSignalQualityHigherThanTheGood, tanksCountWithSignalQualityHigherThanTheGood, String.format("%.0f", 85.0F)));
                    builder.positiveText(getResources().getString(R.string.sms_network_signal_tank_dialog_positive));
                    builder.negativeText(getResources().getString(R.string.sms_network_signal_tank_dialog_negative));
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            GoToNextFragmentHandler(false);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    });
                    builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                    builder.show();
                }
            }
        } else {
            String error = isAlreadyReceivedAllFieldsFromMessageResult.getV();
            if (error != null && !error.isEmpty()) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                // U equal to 2 marks the message as a warning rather than an error, which only
                // changes the dialog title.
                int title = isAlreadyReceivedAllFieldsFromMessageResult.getU() != null && isAlreadyReceivedAllFieldsFromMessageResult.getU() == 2 ? R.string.warning_title : R.string.error_title;
                builder.title(getResources().getString(title));
                builder.content(error);
                builder.positiveText(getResources().getString(R.string.sms_network_signal_tank_dialog_positive));
                builder.negativeText(getResources().getString(R.string.sms_network_signal_tank_dialog_negative));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        GoToNextFragmentHandler(false);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
                builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                builder.show();
            } else {
                // With no message to show, it leaves without asking.
                GoToNextFragmentHandler(false);
            }
        }
    }

    /**
     * true moves forward and false goes back; when SMS is in use and the proxy received from an
     * unknown number, the user must confirm before either happens.
     */
    private void GoToNextFragmentHandler(boolean goToNext) {

        if (!supportsSms) {
            GoNextViewOrGoBack(goToNext);
            return;
        }

        if (proxy == null) {
            GoNextViewOrGoBack(goToNext);
            return;
        }

        IProtocolLogic.UnknownMessage unknownNumber = proxy.getUnknownOriginNumber();

        if (unknownNumber == null) {
            GoNextViewOrGoBack(goToNext);
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.sms_unknown_number_dialog_title));
        // The dialog shows the unknown origin number so the user can judge it.
        builder.content(getString(R.string.sms_unknown_number_dialog_content, unknownNumber.getUnknownMessageNumber()));
        builder.positiveText(getResources().getString(R.string.sms_unknown_number_dialog_positive));
        builder.negativeText(getResources().getString(R.string.sms_unknown_number_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                GoNextViewOrGoBack(goToNext);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();

    }

    /**
     * Forward runs the full checks of goToNextFragment starting from the signal check; backward
     * only pops.
     */
    private void GoNextViewOrGoBack(boolean goToNext) {
        if (goToNext) {
            goToNextFragment(false);
        } else {
            GoBack();
        }
    }

    private void GoBack() {

        getFragmentManager().popBackStack();
    }

    /**
     * Locks or unlocks the observations and camera items together, and only when both exist in the
     * menu.
     */
    private void handlerMenuItems(boolean status) {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_obs);
            MenuItem cameraItem = mMenu.findItem(R.id.action_camera);

            if (menuItem != null && cameraItem != null) {
                menuItem.setEnabled(status);
                cameraItem.setEnabled(status);
            }
        }
    }

    /**
     * State behind one list row: the tag, its status, whether it is wireless, its radio quality,
     * the received and manual values, and whether it accepts manual readings.
     */
    private class DataAdapter {
        private Tag tag;
        private StatusSms statusSms;
        private boolean isWireless;
        private String radioQuality;
        private String channelValue;

        private boolean isClickable;
        private String channelManualReadingValue;
        private String channelManualReadingMeasurementUnit;

        private DataAdapter(Tag tag, StatusSms statusSms, boolean isWireless, boolean isClickable) {
            this.tag = tag;
            this.statusSms = statusSms;
            this.isWireless = isWireless;
            this.isClickable = isClickable;
        }

        public Tag getTag() {
            return tag;
        }

        public void setTag(Tag tag) {
            this.tag = tag;
        }

        public StatusSms getStatusSms() {
            return statusSms;
        }

        public void setStatusSms(StatusSms statusSms) {
            this.statusSms = statusSms;
        }

        public String getRadioQuality() {
            return radioQuality;
        }

        public void setRadioQuality(String radioQuality) {
            this.radioQuality = radioQuality;
        }

        public boolean isWireless() {
            return isWireless;
        }

        public void setWireless(boolean wireless) {
            isWireless = wireless;
        }

        public String getChannelValue() {
            return channelValue;
        }

        public void setChannelValue(String channelValue) {
            this.channelValue = channelValue;
        }

        public boolean isClickable() {
            return isClickable;
        }

        public void setClickable(boolean clickable) {
            isClickable = clickable;
        }

        public String getChannelManualReadingValue() {
            return channelManualReadingValue;
        }

        public void setChannelManualReadingValue(String channelManualReadingValue) {
            this.channelManualReadingValue = channelManualReadingValue;
        }

        public String getChannelManualReadingMeasurementUnit() {
            return channelManualReadingMeasurementUnit;
        }

        public void setChannelManualReadingMeasurementUnit(String channelManualReadingMeasurementUnit) {
            this.channelManualReadingMeasurementUnit = channelManualReadingMeasurementUnit;
        }
    }

    /**
     * List adapter over the shared row list; it reads the row state and the current Tag on every
     * redraw.
     */
    public class DeviceAdapter extends BaseAdapter {
        private List<DataAdapter> mData;
        private Context context;
        private LayoutInflater inflater = null;

        public DeviceAdapter(Context context, List<DataAdapter> mData) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            Tag tag = mData.get(position).getTag();

            if (vi == null)
                vi = inflater.inflate(R.layout.fragment_sms_row, null);

            if (tag != null) {
                // measurement point type
                ImageView imageEquipmentType = (ImageView) vi.findViewById(R.id.imageMeasurementPointType);
                imageEquipmentType.setImageDrawable(Utils.getMeasurementPointTypeDrawable(tag.getMeasurementPoint(), getActivity()));

                // measurement point description
                TextView textMpDescription = (TextView) vi.findViewById(R.id.textMpDescription);
                textMpDescription.setText(tag.getMeasurementPoint() != null && tag.getMeasurementPoint().getDescription() != null ? tag.getMeasurementPoint().getDescription() : getString(R.string.common_value_undefined));

                // channel name
                TextView textViewChannelValue = (TextView) vi.findViewById(R.id.textViewChannelValue);
                textViewChannelValue.setTypeface(null, Typeface.SANS_SERIF.getStyle());
                String channelName = tag.GetChannelName();
                textViewChannelValue.setText(channelName == null ? getString(R.string.common_value_undefined) : channelName);

                LinearLayout layoutManualReading = (LinearLayout) vi.findViewById(R.id.layoutManualReading);
                // Non-clickable rows keep their space but hide the manual-reading block, so the
                // rows stay aligned.
                if (!mData.get(position).isClickable) {
                    layoutManualReading.setVisibility(View.INVISIBLE);
                } else {
                    layoutManualReading.setVisibility(View.VISIBLE);
                }

                // radio id or input label
                TextView textViewEntry = (TextView) vi.findViewById(R.id.textViewEntry);
                // Extension tags are labelled as an input and show their sub-index; wireless tags
                // are labelled as a radio and show their device's hardware id.
                int id = tag.getDevice() != null && tag.getDevice().isUnitExtension() ? R.string.tank_input_label : R.string.tank_radio_id_label;
                textViewEntry.setText(getString(id));

                // radio id or input value
                TextView textViewEntryValue = (TextView) vi.findViewById(R.id.textViewEntryValue);
                textViewEntryValue.setTypeface(null, Typeface.SANS_SERIF.getStyle());
                String txt = tag.getDevice() != null && tag.getDevice().isUnitExtension() ? String.valueOf(tag.getHardwareSubIndex()) : tag.getDevice().getHardwareId();
                textViewEntryValue.setText(txt == null ? getString(R.string.common_value_undefined) : txt);
            }

            TextView textMessageStatus = (TextView) vi.findViewById(R.id.textMessageStatus);
            ImageView imageMessageStatus = (ImageView) vi.findViewById(R.id.imageMessageStatus);
            handleSmsStatus(tag, mData.get(position).getStatusSms(), textMessageStatus, imageMessageStatus, mData.get(position).isClickable);
            TextView channelValue = (TextView) vi.findViewById(R.id.channelValue);

            // Meter rows hide the SMS value; their reading appears as the manual value.
            if(tag.IsMeter()){
                channelValue.setVisibility(View.GONE);
            }else{
                channelValue.setVisibility(View.VISIBLE);
                channelValue.setText(mData.get(position).getChannelValue() != null ? mData.get(position).getChannelValue() : "");
            }

            TextView channelManualValue = (TextView) vi.findViewById(R.id.channelManualValue);

            // The manual value is shown with its unit, for example "12.5 m3"; when there is no
            // manual value, the text is empty.
            channelManualValue.setText(mData.get(position).getChannelManualReadingValue() != null && !mData.get(position).getChannelManualReadingValue().isEmpty() ? mData.get(position).getChannelManualReadingValue() + " " + mData.get(position).getChannelManualReadingMeasurementUnit() : "");

            ImageView imageViewNetworkSignal = (ImageView) vi.findViewById(R.id.networkSignalImage);
            // Wired rows hide the signal icon but keep its space.
            if (!mData.get(position).isWireless()) {
                imageViewNetworkSignal.setVisibility(View.INVISIBLE);
            } else {
                imageViewNetworkSignal.setVisibility(View.VISIBLE);
                try {
                    // A radio quality that is missing or not a number falls back to the
                    // unknown-wireless icon.
                    Utils.checkNetworkSignalForDevices(imageViewNetworkSignal, Float.valueOf(mData.get(position).getRadioQuality()), getActivity(), ((BaseActivity) getActivity()).getThemeSelected());
                } catch (Exception e) {
                    imageViewNetworkSignal.setImageDrawable(context.getResources().getDrawable(R.drawable.device_wireless_unknown_black));
                }
            }

            return vi;
        }

        /**
         * Picks the status icon, text and colour for a row; it does nothing unless the tag, status
         * and both views exist.
         */
        private void handleSmsStatus(Tag tag, StatusSms statusSms, TextView textMessageStatus, ImageView imageMessageStatus, boolean isClickable) {
            if (tag != null && statusSms != null && textMessageStatus != null && imageMessageStatus != null) {
                switch (statusSms) {
                    case INVALID:
                        imageMessageStatus.setImageDrawable(Utils.getErrorDrawable(getActivity()));
                        imageMessageStatus.setVisibility(View.VISIBLE);
                        textMessageStatus.setTextColor(getResources().getColor(R.color.text_color_error_message));
                        textMessageStatus.setText(getString(R.string.sms_channel_status_error));
                        textMessageStatus.setVisibility(View.VISIBLE);
                        break;
                    case LOADING:
                        imageMessageStatus.setImageDrawable(Utils.getInfoDrawable(getActivity()));
                        imageMessageStatus.setVisibility(View.VISIBLE);
                        textMessageStatus.setTextColor(getResources().getColor(R.color.gray));
                        textMessageStatus.setText(getString(R.string.sms_channel_status_waiting_validate_online));
                        textMessageStatus.setVisibility(View.VISIBLE);
                        break;
                    case RECEIVED:
                        // A received non-clickable row is OK at once; a clickable row stays a
                        // warning, with meter-specific text, until a manual reading is stored on
                        // its tag.
                        if (!isClickable) {
                            imageMessageStatus.setImageDrawable(Utils.getCheckDrawable(getActivity()));
                            textMessageStatus.setTextColor(getResources().getColor(R.color.gray));
                            textMessageStatus.setText(getString(R.string.sms_channel_status_ok));
                        } else if (tag.getValueRead() == null) {
                            imageMessageStatus.setImageDrawable(Utils.getWarningDrawable(getActivity()));
                            textMessageStatus.setTextColor(getResources().getColor(R.color.text_color_warning_message));
                            textMessageStatus.setText(tag.IsMeter() ? getString(R.string.sms_channel_status_insert_manual_value_meters) : getString(R.string.sms_channel_status_insert_manual_value));
                        } else {
                            imageMessageStatus.setImageDrawable(Utils.getCheckDrawable(getActivity()));
                            textMessageStatus.setTextColor(getResources().getColor(R.color.gray));
                            textMessageStatus.setText(getString(R.string.sms_channel_status_ok_with_manual_Reading));
                        }

                        imageMessageStatus.setVisibility(View.VISIBLE);
                        textMessageStatus.setVisibility(View.VISIBLE);
                        break;
                    case NOTSENT:
                        imageMessageStatus.setVisibility(View.INVISIBLE);
                        textMessageStatus.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        imageMessageStatus.setImageDrawable(Utils.getErrorDrawable(getActivity()));
                        imageMessageStatus.setVisibility(View.VISIBLE);
                        textMessageStatus.setTextColor(getResources().getColor(R.color.text_color_error_message));
                        textMessageStatus.setText(getString(R.string.sms_channel_status_error));
                        textMessageStatus.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

}
