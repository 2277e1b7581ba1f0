package pt.isa.lynx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.models.SyncLog;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Preferences;
import pt.isa.lynx.utils.Utils;
import pt.isa.lynx.BuildConfig;

/**
 * SettingsActivity
 *
 *  Activity in which it is possible to make some behaviour configurations, and
 *  logout the current user.
 *
 */
public class SettingsActivity extends BaseActivity {

    private TextView mAppVersion;
    private BootstrapButton logout;
    private Activity mActivity;
    private Preferences lynxPreferences;

    private String[] syncFreqNames;
    private int[] syncFreqValues;
    private int[] smsMaxLengthValues;
    private String[] networkUsedNames;
    private int[] networkUsedValues;

    private TextView changeTheme;
    private String[] themes;

    private User user;
    private EditText mPhoneNumber;
    private TextView phoneNumberLabel;
    private TextView syncPeriod;
    private TextView syncNetwork;
    private TextView smsLength;

    private TextView mPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        mActivity = this;

        // check if user is logged
        checkUserLogged();

        mAppVersion = (TextView) findViewById(R.id.appVersion);
        mPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
        syncPeriod = (TextView) findViewById(R.id.syncPeriod);
        syncNetwork = (TextView) findViewById(R.id.syncNetwork);
        changeTheme = (TextView) findViewById(R.id.changeTheme);
        smsLength = (TextView) findViewById(R.id.smsLength);
        phoneNumberLabel = (TextView) findViewById(R.id.phoneNumberLabel);
        logout = (BootstrapButton) findViewById(R.id.buttonLogout);

        syncFreqNames = getResources().getStringArray(R.array.syncFrequencyNames);
        syncFreqValues = getResources().getIntArray(R.array.syncFrequencyValues);
        smsMaxLengthValues = getResources().getIntArray(R.array.smsMaxLengthValues);
        networkUsedNames = getResources().getStringArray(R.array.networkUsedName);
        networkUsedValues = getResources().getIntArray(R.array.networkUsedValue);

        themes = getResources().getStringArray(R.array.themes);
        lynxPreferences = new Preferences(LynxApp.getInstance().getContext());

        mPrivacyPolicy = (TextView) findViewById(R.id.appPrivacyPolicy);
        SpannableString spanString = new SpannableString(mPrivacyPolicy.getText());
        // The underline covers the whole label, from index 0 to its full length.
        spanString.setSpan(new UnderlineSpan(), 0, mPrivacyPolicy.getText().length(), 0);
        mPrivacyPolicy.setText(spanString);
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // The click listener opens the in-app PrivacyPolicyActivity whatever the label text
        // contains.
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });


        mPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.ReplaceZerosByPlus(mPhoneNumber);
            }
        });

        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        mAppVersion.setText(getResources().getString(R.string.common_app_version_label, BuildConfig.VERSION_NAME));

        if(user!=null){
            // set the text at the top of the screen
            logout.setText(getString(R.string.settings_button_logout_user, user.getEmail()));
            mPhoneNumber.setText(user.getPhone() != null ? user.getPhone() : ""); // set the current phone number if exists
        }

        // set the view text of the syncPeriod, syncNetwork, smsMaxLength and changeTheme
        loadTextButtons();

        // Runs after the phone field is filled, so a hidden field still holds the stored number.
        HideShowSpecificPropertiesForSmsFlavor();
    }

    /**
     * Set up of the popup menu
     *
     * @param menu Menu of the top bar
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // create top menu if exist
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    /**
     * Handle item selection [ x | menu ]
     *
     * @param item Menu item that is selected
     * @return true, the selection is always consumed here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about: // handle because the top menu has this option
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                // Every other item, including the toolbar home button, goes through onBackPressed.
                // That way the SMS flavor's phone validation also applies there.
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Event associated with the click on the autoSyncPeriod button (set sync period)
     *
     * @param v is the view that was clicked
     */
    public void syncPeriod(View v) {
        // Index 0 is preselected when the stored period matches no entry. If a value repeats, the
        // last matching index wins. syncFreqNames and syncFreqValues must be parallel arrays of
        // equal length and order.
        int selected = 0;
        for (int i = 0; i < syncFreqValues.length; i++) {
            if (syncFreqValues[i] == lynxPreferences.getAutoSyncPeriod()) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.settings_syncFrequency))
                .items(syncFreqNames)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Returning true accepts the choice. A null text leaves every preference
                        // unchanged.
                        if (text != null) {
                            lynxPreferences.setAutoSyncPeriod(syncFreqValues[which]);
                            // reset the next alarm since the period has been changed
                            Utils.setNextAlarm(lynxPreferences, getApplicationContext(), false);
                            // set the view text of the syncPeriod
                            loadTextButtons();
                        }
                        return true;
                    }
                })
                .negativeText(getString(R.string.observations_add_dialog_negative))
                .theme(this.getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    /**
     * Event associated with the click on the smsMaxLength button (set sms max length)
     *
     * @param v is the view that was clicked
     */
    public void changeSmsLength(View v) {
        int selected = 0;
        List<String> smsMaxLengthString = new ArrayList<>();
        for (int i = 0; i < smsMaxLengthValues.length; i++) {
            if (smsMaxLengthValues[i] == lynxPreferences.getSmsMaxLength()) {
                selected = i;
            }
            // The list labels are the numeric values themselves. For example, a value of 160 shows
            // as "160", so both arrays share the same indexes.
            smsMaxLengthString.add(String.valueOf(smsMaxLengthValues[i]));
        }
        final String[] smsMaxLengthStringArray = smsMaxLengthString.toArray(new String[smsMaxLengthString.size()]);
        new MaterialDialog.Builder(this)
                .title(getString(R.string.settings_sms_max_length))
                .items(smsMaxLengthStringArray)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (text != null) {
                            lynxPreferences.setSmsMaxLength(smsMaxLengthValues[which]);
                            // set the view text of the smsMaxLength
                            loadTextButtons();
                        }
                        return true;
                    }
                })
                .negativeText(getString(R.string.observations_add_dialog_negative))
                .theme(this.getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    /**
     * Event associated with the click on the autoSyncWifiOnly button (set the network used)
     *
     * @param v is the view that was clicked
     */
    public void syncNetwork(View v) {
        // Position 0 means Wi-Fi only and position 1 any network. networkUsedNames must keep that
        // order, matching loadTextButtons.
        int selected = !lynxPreferences.getAutoSyncWifiOnly() ? 1 : 0;
        new MaterialDialog.Builder(this)
                .title(getString(R.string.settings_network_used))
                .items(networkUsedNames)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (text != null) {
                            // A networkUsedValues entry of 1 means Wi-Fi only; any other value
                            // allows every network.
                            lynxPreferences.setAutoSyncWifiOnly(networkUsedValues[which] == 1);
                            // set the view text of the sync network
                            loadTextButtons();
                        }
                        return true;
                    }
                })
                .negativeText(getString(R.string.observations_add_dialog_negative))
                .theme(this.getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    /**
     * Event associated with the click on the changeTheme button (set the application theme)
     *
     * @param v is the view that was clicked
     */
    public void changeTheme(View v) {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.settings_theme_label))
                .items(themes)
                .itemsCallbackSingleChoice(lynxPreferences.getTheme(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (text != null) {
                            if (text.equals(themes[0])) {
                                lynxPreferences.setThemeLight();
                            } else {
                                lynxPreferences.setThemeDark();
                            }
                            // Restarting from HomepageActivity in a cleared task recreates every
                            // screen, so the new theme applies everywhere.
                            Intent intent = new Intent(getApplicationContext(), HomepageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true;
                    }
                })
                .negativeText(getString(R.string.observations_add_dialog_negative))
                .theme(this.getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    /**
     * Load the texts at the central buttons
     * <p/>
     * Sets the texts at the button of each option that are usually changed by the user
     */
    public void loadTextButtons() {
        // syncPeriod
        for (int i = 0; i < syncFreqValues.length; i++) {
            // If no entry matches the stored value, the label keeps its previous text.
            if (syncFreqValues[i] == lynxPreferences.getAutoSyncPeriod()) {
                syncPeriod.setText(Html.fromHtml("<b>" + getString(R.string.settings_syncFrequency) + "</b><br/><small>" + syncFreqNames[i] + "</small>"));
                break;
            }
        }
        // smsMaxLength
        for (int i = 0; i < smsMaxLengthValues.length; i++) {
            if (smsMaxLengthValues[i] == lynxPreferences.getSmsMaxLength()) {
                // The numeric value is shown as is, without a name lookup.
                smsLength.setText(Html.fromHtml("<b>" + getString(R.string.settings_sms_max_length) + "</b><br/><small>" + smsMaxLengthValues[i] + "</small>"));
                break;
            }
        }
        // syncNetwork
        if (lynxPreferences.getAutoSyncWifiOnly()) {
            syncNetwork.setText(Html.fromHtml("<b>" + getString(R.string.settings_network_used) + "</b><br/><small>" + networkUsedNames[0] + "</small>"));
        } else {
            syncNetwork.setText(Html.fromHtml("<b>" + getString(R.string.settings_network_used) + "</b><br/><small>" + networkUsedNames[1] + "</small>"));
        }
        // changeTheme
        if (lynxPreferences.getTheme() == getThemeLynxLight()) {
            changeTheme.setText(Html.fromHtml("<b>" + getString(R.string.settings_theme_label) + "</b><br/><small>" + themes[0] + "</small>"));
        } else {
            changeTheme.setText(Html.fromHtml("<b>" + getString(R.string.settings_theme_label) + "</b><br/><small>" + themes[1] + "</small>"));
        }

        phoneNumberLabel.setText(Html.fromHtml("<b>" + getString(R.string.settings_phone_number_label) + "</b>"));
    }

    /*
    Function to show the extra fields that we need for the SMS flavor
     */
    private void HideShowSpecificPropertiesForSmsFlavor() {
        // The phone field and SMS length setting only appear in the SMS flavor.
        if (Utils.IsSmsFlavor()) {
            phoneNumberLabel.setVisibility(View.VISIBLE);
            mPhoneNumber.setVisibility(View.VISIBLE);
            smsLength.setVisibility(View.VISIBLE);
        } else {
            phoneNumberLabel.setVisibility(View.GONE);
            mPhoneNumber.setVisibility(View.GONE);
            smsLength.setVisibility(View.GONE);
        }
    }

    /**
     * Event associated with the click on logout (button)
     * <p/>
     * This method check the internet connection and then execute the logoutSession
     *
     * @param v is the view that was clicked
     */
    public void logout(View v) {
        // Logout needs connectivity. Without it a warning is shown and the session is left
        // untouched.
        if (!Utils.isInternetAvailable(this)) { // if there is not internet connection
            // show the popup by the reason of the absence of internet
            showPopupWarningMessage(this,
                    getString(R.string.warning_title),
                    getResources().getString(R.string.settings_logout_no_connectivity_dialog_content));
        } else { // there is internet connection
            // The session is ended before the log entry is written. The email in the entry comes
            // from the user captured in onCreate.
            Utils.logoutSession(this);
            // create a new synclog entry to record the logout of the user
            SyncLog newSyncLog = new SyncLog(System.currentTimeMillis(), getResources().getString(R.string.settings_log_logout_user, user.getEmail()), SessionsManager.LOCAL_STORAGE_LOGGED_USER, false);
            newSyncLog.save();
            Intent intent = new Intent(this, LoginActivity.class);
            // Clearing the task keeps Back from returning to screens of the logged-out user.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     *
     * In case there is a SMS flavor, this event is used to change the phone number.
     * In case of an invalid number it will warns the user
     * In case of no phone number is set it will warns the user
     */
    @Override
    public void onBackPressed() {
            // In case it is a regular flavor, call the superclass
            if (!Utils.IsSmsFlavor()) {
                super.onBackPressed();
            } else {
                // In the SMS flavor, leaving needs either a valid number or an explicit
                // confirmation from one of the dialogs.
                if (mPhoneNumber.getText() != null && !mPhoneNumber.getText().toString().isEmpty()) {
                    // A valid number is saved as a side effect of this check, before the screen
                    // closes.
                    if (phoneNumberHandler()) {
                        /// Call the superclass behaviour
                        super.onBackPressed();
                    } else {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                        builder.title(getString(R.string.error_title));
                        builder.content(getString(R.string.error_invalid_phone_number));
                        builder.positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button));
                        builder.negativeText(getString(R.string.error_invalid_phone_number_dialog_back_button));
                        builder.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Proceed anyway stores the text as typed, unformatted.
                                savePhoneInLocalStorage(mPhoneNumber.getText().toString());
                                // Finish the activity
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        });
                        // Inside the callback-free part of the builder chain; the dialog still
                        // follows the current app theme.
                        builder.theme(SettingsActivity.this.getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                        builder.show();
                    }

                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(getResources().getString(R.string.warning_title));
                    builder.content(getString(R.string.set_phone_number_is_not_set_dialog_content));
                    builder.positiveText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_positive));
                    builder.negativeText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_negative));
                    builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Confirming with an empty field clears the stored phone by saving an
                            // empty string.
                            savePhoneInLocalStorage("");
                            // Finish the activity
                            finish();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    });
                    builder.theme(this.getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
                    builder.show();
                }
            }
    }

    /**
     * Validates the phone number and saves it in local storage when valid
     * @return true if the phone number is valid and was saved
     */
    private boolean phoneNumberHandler() {
        // The logged user is read again on each call. With no logged user this returns false, so
        // Back shows the invalid-number dialog even for a well-formed number.
        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if(user!=null) {
            String formattedPhoneNumber = Utils.getNumberPhoneValidFormat(this, mPhoneNumber.getText().toString(), true);
            if (formattedPhoneNumber != null) {
                // Save the phone number in local storage
                savePhoneInLocalStorage(formattedPhoneNumber);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Change Phone number in local storage method
     *
     * @param phoneNumberToSave the phone number to store for the logged user
     */
    private void savePhoneInLocalStorage(String phoneNumberToSave) {
        // With no logged user nothing is stored, and the caller is not told.
        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if (user != null) {
            user.setPhone(phoneNumberToSave);
            user.save();
        }
    }
}
