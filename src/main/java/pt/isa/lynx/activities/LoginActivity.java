/*
 * Runs the sign-in screen. On launch it migrates the stored API URL to the v5 path. When a saved
 * session matches a local user, it skips straight to the next screen; otherwise it sets up the
 * login form. A login request goes through the shared Authenticator, and results come back on the
 * Otto event bus, which is registered only between onStart and onStop. A successful
 * AuthenticationEvent saves the session and queues a request for the current user. The matching
 * GetUserEvent then stores that user locally, writes a SyncLog and routes onward, while failures
 * reset the button and show a dialog.
 */
package pt.isa.lynx.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dd.processbutton.iml.ActionProcessButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.syncManager.SyncActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.ExceptionTypes;
import pt.isa.lynx.localstorage.models.AppSettings;
import pt.isa.lynx.localstorage.models.SyncLog;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.Authenticator;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.enums.ErrorCodes;
import pt.isa.lynx.network.events.AuthenticationEvent;
import pt.isa.lynx.network.events.GetUserEvent;
import pt.isa.lynx.network.models.Session;
import pt.isa.lynx.network.requests.GetUserMeRequest;
import pt.isa.lynx.utils.AccountUtils;
import pt.isa.lynx.utils.AppPermissions;
import pt.isa.lynx.utils.Utils;
import java.text.DateFormat;
import java.net.HttpURLConnection;

public class LoginActivity extends BaseActivity {


  private static final String LOG_TAG = LoginActivity.class.getSimpleName();
  /**
   * Intent extra; when true, the login button starts in ENDLESS mode instead of PROGRESS.
   */
  public static final String EXTRAS_ENDLESS_MODE = "EXTRAS_ENDLESS_MODE";
  /**
   * Set in onCreate to the latest instance and used as the Context for the privacy policy intent,
   * the log e-mail and its warning dialogs.
   */
  public static LoginActivity mContext;
  //UI references
  private AutoCompleteTextView mUsername;
  private EditText mPasswordView;
  private TextView mAppVersion;
  private TextView mPrivacyPolicy;
  private ActionProcessButton mLoginInButton;
  private CheckBox mShowPassword;
  //Private usage
  private Bus mEventBus;
  private Authenticator mAuthenticator;
  private Account mAccount;

  /**
   * Stays null unless the launching intent carries KEY_ACCOUNT_AUTHENTICATOR_RESPONSE; it is
   * passed to saveAsCurrentSession and decides whether a successful login navigates onward.
   */
  private AccountAuthenticatorResponse response;

  /**
   * Both come from the launching intent's extras; the cause is appended to the log file offered
   * after a database error.
   */
  private ExceptionTypes mExceptionType;
  private String mExceptionCause;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);



    LoginActivity.mContext = this;

    Utils.CreateNotificationChannel(mContext);
    Bundle bundle = getIntent().getExtras();

    if (bundle != null) {
      mExceptionType = (ExceptionTypes) bundle.get(BundleKey.EXCEPTIONTYPE.toString());
      mExceptionCause = bundle.getString(BundleKey.EXCEPTIONCAUSE.toString());
    }
    // An error passed in by the launching screen is reported before the form is built.
    if (mExceptionType != null && !mExceptionType.toString().isEmpty()) {
      handlerExceptionMessage(mExceptionType);
    }
    initializeView();
  }


  private void initializeView() {

      // In the SMS flavor, a device without a SIM gets only a dialog whose OK button closes the
      // activity; the early return leaves the form, bus and authenticator unset.
      if (Utils.IsSmsFlavor() && !Utils.hasSimCard(this)) {
          new MaterialDialog.Builder(this)
                  .title(this.getString(R.string.login_erro_no_sim_card_title))
                  .content(this.getString(R.string.login_erro_no_sim_card_message))
                  .positiveText(getResources().getString(R.string.dialog_ok_button))
                  .theme(getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                  .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    finish();
                                }
                            }
                  )
                  .show();
          return;
      }
      UpdateApiUrlToNewVersion(SessionsManager.getInstance());

      // A saved session is honoured only when its e-mail maps to a user in local storage;
      // otherwise that session is logged out and the form is shown. With a match, the user goes to
      // the next screen and this activity finishes.
      if (SessionsManager.getInstance().isSavedSessionExists(this)) {
          SessionsManager.LOCAL_STORAGE_LOGGED_USER = User.findByEmail(SessionsManager.getInstance().getLoggedUser());

          if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
              // Logout saved session that doens't match local user
              SessionsManager.getInstance().logout(getApplicationContext(), SessionsManager.getInstance().getLoggedUser());
          } else {
              GotoNextView(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getPhone());
              finish();
          }
      }

      // Probe the local database to detect a corrupted or unreadable store
      try {
          User.findAll(User.class);
      } catch (SQLiteException ex) {
          // The SQLite case offers to e-mail the database and logs; any other failure shows a
          // generic error dialog.
          handlerExceptionMessage(ExceptionTypes.SQLITEEXCEPTION);
      } catch (Exception ex) {
          handlerExceptionMessage(ExceptionTypes.EXCEPTION);
      }

      // Set up the login form.
      mUsername = (AutoCompleteTextView) findViewById(R.id.username);
      mPasswordView = (EditText) findViewById(R.id.password);
      mAppVersion = (TextView) findViewById(R.id.appVersion);
      mShowPassword = (CheckBox) findViewById(R.id.checkShowPassword);
      mAppVersion.setText(getResources().getString(R.string.common_app_version_label, BuildConfig.VERSION_NAME));

      mPrivacyPolicy = (TextView) findViewById(R.id.appPrivacyPolicy);
      // Underlines the whole privacy-policy text, from index 0 to its length, so it reads as a
      // link; the click listener below opens PrivacyPolicyActivity.
      SpannableString spanString = new SpannableString(mPrivacyPolicy.getText());
      spanString.setSpan(new UnderlineSpan(), 0, mPrivacyPolicy.getText().length(), 0);
      mPrivacyPolicy.setText(spanString);
      mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
      mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(mContext, PrivacyPolicyActivity.class);
              startActivity(intent);
          }
      });

      // Only a non-null ACTION_DOWN event starts the login, so a null event or key-up returns
      // false and leaves default handling. Unlike the button, this path does not clear the sync
      // error flag. mLoginInButton is looked up below but is only read when a key arrives.
      mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
              if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                  mLoginInButton.setEnabled(false);
                  mLoginInButton.setMode(ActionProcessButton.Mode.ENDLESS);
                  mLoginInButton.setProgress(50);
                  attemptLogin();
                  return true;
              }
              return false;
          }
      });

      mLoginInButton = (ActionProcessButton) findViewById(R.id.email_sign_in_button);

      Bundle bundle = getIntent().getExtras();

      // The button starts in ENDLESS mode only when the intent sets EXTRAS_ENDLESS_MODE to true; a
      // missing extra reads as false.
      if (bundle != null && bundle.getBoolean(EXTRAS_ENDLESS_MODE)) {
          mLoginInButton.setMode(ActionProcessButton.Mode.ENDLESS);
      } else {
          mLoginInButton.setMode(ActionProcessButton.Mode.PROGRESS);
      }

      // Disables the button to block repeat taps while a request is pending and shows an endless
      // spinner; attemptLogin or the event handlers re-enable it.
      mLoginInButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
              // Attempt login
              mLoginInButton.setEnabled(false);
              mLoginInButton.setMode(ActionProcessButton.Mode.ENDLESS);
              mLoginInButton.setProgress(50);
              cleanSync();
              attemptLogin();
          }
      });

      ImageView logo = (ImageView) findViewById(R.id.mammutLogo);
      // Long-pressing the logo opens ChangeApiActivity.
      logo.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
              Intent intent = new Intent(LoginActivity.this, ChangeApiActivity.class);
              startActivity(intent);
              return true;
          }
      });

      mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
              if (checked) {
                  //Show password
                  mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              } else {
                  //Hide password
                  mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
              }
          }
      });


      // Both come from the SessionsManager singleton, so this screen shares the bus and
      // Authenticator with the rest of the app.
      mEventBus = SessionsManager.getInstance().getEventBus();

      mAuthenticator = SessionsManager.getInstance().getAuthenticator();

      // A non-null response means AccountManager started this screen. onEvent then finishes once
      // the session and the local user are saved.
      if (bundle != null) {
          response = bundle.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
      }
  }

  /**
   * Keeps one AppSettings row marking the API endpoint version as V5. When the marker was missing
   * or different, it rewrites the stored API URL to the v5 path and rebuilds the REST adapter.
   * Only the first AppSettings row is read. Any exception is caught and ignored, so the login
   * screen still opens.
   */
  private void UpdateApiUrlToNewVersion(SessionsManager instance) {
    try {


      List<AppSettings> listAppSettings = AppSettings.listAll(AppSettings.class);
      boolean isNeedUpdate = true;

      if (listAppSettings != null && listAppSettings.size() != 0) {
        if (listAppSettings.get(0).getApiEndpointVersion() != null
            && !listAppSettings.get(0).getApiEndpointVersion().isEmpty()
            && listAppSettings.get(0).getApiEndpointVersion().equals("V5")) {
          isNeedUpdate = false;
        } else {
          // The marker is saved before the URL is checked; on the next launch isNeedUpdate stays
          // false and no rewrite runs.
          listAppSettings.get(0).setApiEndpointVersion("V5");
          listAppSettings.get(0).save();
        }
      } else {
        new AppSettings("V5").save();
      }

      //Need version update
      if (isNeedUpdate && instance.getPreferences() != null) {

        String currentEndpoint = instance.getPreferences().getApiUrl();

        // A null or empty URL, or one already containing /api/v5, is left alone. The first of v1
        // to v4 found is replaced, so x/api/v3/ becomes x/api/v5/; a URL with none of them gets
        // /api/v5 appended, so x becomes x/api/v5.
        if (currentEndpoint != null && !currentEndpoint.isEmpty() && !currentEndpoint.contains("/api/v5")) {
          String newEndpoint = "";
          if (currentEndpoint.contains("/api/v1"))
            newEndpoint = currentEndpoint.replace("/api/v1", "/api/v5");
          else if (currentEndpoint.contains("/api/v2"))
            newEndpoint = currentEndpoint.replace("/api/v2", "/api/v5");
          else if (currentEndpoint.contains("/api/v3"))
            newEndpoint = currentEndpoint.replace("/api/v3", "/api/v5");
          else if (currentEndpoint.contains("/api/v4"))
            newEndpoint = currentEndpoint.replace("/api/v4", "/api/v5");
          else {
            newEndpoint = currentEndpoint + "/api/v5";
          }

          // Both the stored preference and the live REST adapter are updated, so requests made
          // during this launch use the new URL.
          instance.getPreferences().setApiUrl(newEndpoint);
          instance.setRestAdapter(newEndpoint);

        }
      }

    } catch (Exception ex) {

    }
  }

  /**
   * Only SQLITEEXCEPTION gets the database-export dialog; every other type shows the generic
   * unexpected-error popup.
   */
  private void handlerExceptionMessage(ExceptionTypes exceptionType) {

    switch (exceptionType) {

      case SQLITEEXCEPTION:
        showPopupToSendDatabase();
        break;
      default: {

        showPopupWarningMessage(mContext, getString(R.string.error_unexpected_error_dialog_title), getString(R.string.error_unexpected_error_dialog_content));
        break;
      }
    }
  }

  private void showPopupToSendDatabase() {
    // Each configured address is followed by a space, so addresses a and b give "a b " in the
    // dialog text.
    String emailAdresses = "";
    for (String adress : BuildConfig.EMAIL_ADDRESSED_TO) {
      emailAdresses += adress + " ";
    }

    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.title(getResources().getString(R.string.error_sqlite_exception_send_email_dialog_title));
    builder.content(getResources().getString(R.string.error_sqlite_exception_send_email_dialog_content, emailAdresses));
    builder.positiveText(getResources().getString(R.string.error_sqlite_exception_send_email_dialog_positive));
    builder.negativeText(getResources().getString(R.string.error_sqlite_exception_send_email_dialog_negative));
    builder.callback(new MaterialDialog.ButtonCallback() {
      @Override
      public void onPositive(MaterialDialog dialog) {
        // Builds the log text from every SyncLog, each formatted with its time in short form, then
        // appends the exception cause on a new line. If reading the logs throws, the text becomes
        // the cause or, when that is empty, the exception's message.
        String logs = "";

        // A null cause becomes empty so the concatenation and the isEmpty check below need no null
        // test.
        if (mExceptionCause == null) {
          mExceptionCause = "";
        }

        List<SyncLog> syncLogs;
        try {
          syncLogs = SyncLog.listAll(SyncLog.class);

          for (SyncLog syncLog : syncLogs) {
            logs += mContext.getString(R.string.sync_message_base, Utils.parseTimestampToStringHour(syncLog.getTime(), DateFormat.SHORT), syncLog.getMessage());
          }
          logs += "\n" + mExceptionCause;
        } catch (Exception e) {
          if (mExceptionCause.isEmpty()) {
            logs = e.getMessage();
          } else {
            logs = mExceptionCause;
          }
        }
        // The file name embeds the current local time, with h, m and s as literal separators, so
        // exports made in different seconds get distinct names.
        String filename = String.format("Logs%s.txt", new SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'ss's'").format(new Date()));
        // The app version label is appended after the log text.
        File LogFile = Utils.createTxtFile(getApplicationContext(), filename, logs + "\n" + getResources().getString(R.string.common_app_version_label, BuildConfig.VERSION_NAME));

        // Each step stops at its first failure with its own warning: no log file, no database
        // export, or no e-mail sent. On success, the database export and the log file are attached
        // in that order.
        if (LogFile == null) {
          showPopupWarningMessage(mContext, getString(R.string.dialog_send_email_cannot_create_log_file_title), getString(R.string.dialog_send_email_cannot_create_log_file_content));
          return;
        }

        File DBFile = Utils.exportDB(getApplicationContext());
        if (DBFile == null) {
          showPopupWarningMessage(mContext, getString(R.string.dialog_send_email_cannot_create_database_title), getString(R.string.dialog_send_email_cannot_create_database_content));
          return;
        }
        List<File> files = new ArrayList<>();
        files.add(DBFile);
        files.add(LogFile);
        if (!Utils.sendEmail(mContext, files)) {
          showPopupWarningMessage(mContext, getString(R.string.dialog_send_email_fail_title), getString(R.string.dialog_send_email_fail_content));
          return;
        }
      }

      @Override
      public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
      }
    });
    builder.theme(getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
    builder.show();

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registration is paired with onStop, so auth and user events only arrive while the activity
    // is started. Without a bus (initializeView returned early) nothing registers.
    if (mEventBus != null) {
      mEventBus.register(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    //ALways hide supportActionBar
    if (this.getSupportActionBar() != null)
      this.getSupportActionBar().hide();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mEventBus != null) {
      mEventBus.unregister(this);
    }
  }

  /**
   * Attempts to sign in the account specified by the login form. If there are form errors (missing fields, no connectivity), the errors are presented and no actual login attempt is made.
   */
  public void attemptLogin() {

    // Reset errors.
    mUsername.setError(null);
    mPasswordView.setError(null);

    // Hide the keyboard.
    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
    //Get credentials
    String username = mUsername.getText().toString();
    String password = mPasswordView.getText().toString();

    // Do login
    View focusView = null;
    boolean cancel = false;

    // Password is checked before username, so when both are empty the username error is set last
    // and focusView ends on the username field.
    if (TextUtils.isEmpty(password)) {
      mPasswordView.setError(getString(R.string.login_error_missing_password));
      focusView = mPasswordView;
      cancel = true;
    }

    if (TextUtils.isEmpty(username)) {
      mUsername.setError(getString(R.string.login_error_missing_username));
      focusView = mUsername;
      cancel = true;
    }

    // Check internet
    boolean internet_connection = Utils.isInternetAvailable(this);

    // A form error takes priority: with empty fields and no connection, only the field errors
    // show, not the connectivity popup.
    if (cancel) {
      // there was an error; don't attempt login and focus the first form field with an error.
      focusView.requestFocus();
    } else if (!internet_connection) {
      // there isn't internet connection
      showPopupWarningMessage(this, getString(R.string.warning_title), getResources().getString(R.string.error_no_connectivity));
    }

    // Either failure restores the button to an enabled PROGRESS state at 0 so the user can retry.
    if (cancel || !internet_connection) {
      mLoginInButton.setEnabled(true);
      mLoginInButton.setMode(ActionProcessButton.Mode.PROGRESS);
      mLoginInButton.setProgress(0);
    } else {

      // Reuses the AccountManager account for this username when one exists; otherwise it builds a
      // new Account with type "token". mAccount is kept for onEvent, which saves the session under
      // it.
      Account existingAccount = AccountUtils.getUserAccount(this, username);

      if (existingAccount != null) {
        mAccount = existingAccount;
      } else {
        mAccount = new Account(username, "token");
      }

      // Nothing is returned here; the outcome arrives later as an AuthenticationEvent on the bus.
      mAuthenticator.login(mAccount, password);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onEvent(AuthenticationEvent authenticationEvent) {

    // The session is read only on success, where its token is stored together with the typed
    // username and password.
    Session session = authenticationEvent.getResult();

    if (authenticationEvent.isSuccess()) {
      // Get user information
      String password = mPasswordView.getText().toString();
      String username = mUsername.getText().toString();

      // Save session
      SessionsManager.getInstance().saveAsCurrentSession(this, mAccount, response, username, password, session.getToken());

      requestLoggedUser();

    } else {
      // Failures map to three dialogs. HTTP 500 asks the user to try later, and HTTP 401 with the
      // user-disabled error code reports a disabled account. Every other failure reports wrong
      // credentials, using the username read from the field.
      if (authenticationEvent.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
        showPopupWarningMessage(this, getString(R.string.login_erro_wrong_credentials_title), getResources().getString(R.string.error_try_again_later));
      } else if (authenticationEvent.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authenticationEvent.getError() != null && authenticationEvent.getError().getErrorCode() != null && authenticationEvent.getError().getErrorCode().equals(ErrorCodes.SESSION_AUTHENTICATION_FAILED_USER_DISABLED.toString())) {
        showPopupWarningMessage(this, getString(R.string.login_erro_wrong_credentials_title), getResources().getString(R.string.login_error_account_disabled, mUsername.getText().toString()));
      } else {
        showPopupWarningMessage(this, getString(R.string.login_erro_wrong_credentials_title),
            getResources().getString(R.string.login_error_wrong_credentials, mUsername.getText().toString()));
      }
      mLoginInButton.setEnabled(true);
      mLoginInButton.setMode(ActionProcessButton.Mode.PROGRESS);
      mLoginInButton.setProgress(0);
    }
  }

  /**
   * Queues a GetUserMeRequest on the app's job manager; the reply is handled by
   * onEvent(GetUserEvent).
   */
  public void requestLoggedUser() {
    LynxApp.getJobManager().addJob(new GetUserMeRequest());
  }

  @Subscribe
  public void onEvent(GetUserEvent getUserEvent) {

    pt.isa.lynx.network.models.User user = getUserEvent.getResult();

    // Success needs a non-null e-mail, since the local user is looked up and keyed by it.
    if (getUserEvent.isSuccess() && user.getEmail() != null) {
      mUsername.getText().toString();

      // An existing local user with this e-mail is reused; otherwise one is created from the
      // server's id, name and e-mail and saved.
      User impUser = User.findByEmail(user.getEmail());
      if (impUser == null) {
        impUser = new User(user.getId(), user.getName(), user.getEmail(), null, null);
        impUser.save();
      }
      SessionsManager.LOCAL_STORAGE_LOGGED_USER = impUser;

      // The login SyncLog refers to LOCAL_STORAGE_LOGGED_USER, set just above. In the
      // AccountManager flow the activity only finishes, back to the account settings.
      if (response == null) GotoNextView(impUser.getPhone());

      SyncLog log = new SyncLog(System.currentTimeMillis(), getResources().getString(R.string.login_log_user_logged, impUser.getEmail()), SessionsManager.LOCAL_STORAGE_LOGGED_USER, false);
      log.save();
      finish();
    } else {
      // Any failure, or a success without an e-mail, shows a try-later dialog and re-enables the
      // button; this handler does not undo the session saved in onEvent(AuthenticationEvent).
      showPopupWarningMessage(this, getString(R.string.login_erro_wrong_credentials_title), getResources().getString(R.string.error_try_again_later));
      mLoginInButton.setEnabled(true);
      mLoginInButton.setMode(ActionProcessButton.Mode.PROGRESS);
      mLoginInButton.setProgress(0);
    }
  }

  /**
   * In the SMS flavor, a user with a null or empty phone goes to phone-number entry first; every
   * other case goes to the homepage.
   */
  private void GotoNextView(String phoneNumber) {
      if (Utils.IsSmsFlavor() && (phoneNumber == null || phoneNumber.isEmpty())) {
          goToSetPhoneNumberActivity();
      } else {
          goToHomepage();
      }
  }

  /**
   * Without all required permissions, the user goes to ActivatePermissionsActivity, which receives
   * the intended target's class name under CODE_NEXT_VIEW.
   */
  public void goToHomepage() {
    Intent intentToNextView = null;
    if (AppPermissions.HasAllRequiredAppPermissions(this)) {
      intentToNextView = new Intent(this, HomepageActivity.class);
    } else {
      intentToNextView = new Intent(this, ActivatePermissionsActivity.class);
      Bundle extras = new Bundle();
      extras.putString("CODE_NEXT_VIEW", "HomepageActivity");
      intentToNextView.putExtras(extras);
    }
    startActivity(intentToNextView);
    finish();
  }

  public void goToSetPhoneNumberActivity() {
    Intent intentToNextView = null;
    if (AppPermissions.HasAllRequiredAppPermissions(this)) {
      intentToNextView = new Intent(this, SetPhoneNumberActivity.class);
    } else {
      intentToNextView = new Intent(this, ActivatePermissionsActivity.class);
      Bundle extras = new Bundle();
      extras.putString("CODE_NEXT_VIEW", "SetPhoneNumberActivity");
      intentToNextView.putExtras(extras);
    }
    // Unlike goToHomepage, this clears the task so the new screen becomes its only activity.
    intentToNextView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intentToNextView);
    finish();
  }

    /**
     * Clears the sync error flag on SyncActivity's shared preferences, when they are set, before a
     * fresh login from the button.
     */
    private void cleanSync() {
        if (SyncActivity.lynxPreferences != null) {
            SyncActivity.lynxPreferences.setSyncWithError(false);
        }
    }
}
