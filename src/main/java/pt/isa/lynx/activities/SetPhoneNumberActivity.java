/*
 * Collects a phone number for the logged-in user, stores it on the user record and then opens the
 * homepage as a fresh task. onCreate builds the custom action bar, sends both the keyboard action
 * and the save button to savePhoneNumber, and fills the field from the session user.
 * savePhoneNumber picks one of three outcomes: empty input asks whether to continue without a
 * number, a number the formatter accepts is saved at once, and a rejected number can still be
 * saved as typed after the user confirms. Both saving paths end in saveAndGoToNextFragment.
 */
package pt.isa.lynx.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Utils;

public class SetPhoneNumberActivity extends BaseActivity {

    private EditText mPhoneNumber;
    /**
     * Session user, read in onCreate and read again in savePhoneNumber; saveAndGoToNextFragment
     * uses it without a null check and is only reached after savePhoneNumber has found it
     * non-null.
     */
    private User user;
    private BootstrapButton buttonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone_number);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(
                R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView
                .findViewById(R.id.title_actionbar);
        /// Set actionbar title
        mTitleTextView.setText(getString(R.string.set_phone_number_title));
        mTitleTextView.setTypeface(null, Typeface.SANS_SERIF.getStyle());
        actionBar.setCustomView(mCustomView);
        // Once setCustomView has run, the inflated view sits inside the support Toolbar, so
        // getParent returns that Toolbar only after the previous line; zeroing its insets lets the
        // custom title use the full bar width.
        Toolbar parent =
                (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // check if user is logged
        checkUserLogged();

        // initialize number phone editText
        mPhoneNumber = (EditText) findViewById(R.id.insertPhoneNumber);
        // Focus is requested before showKeyboard so that typed input goes to the phone field.
        mPhoneNumber.requestFocus();
        showKeyboard();
        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
                // A hardware Enter sends both a down and an up event, so acting only on
                // ACTION_DOWN runs savePhoneNumber once per press; actions that arrive with a null
                // event return false and get the default handling.
                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    savePhoneNumber();
                    return true;
                }
                return false;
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
                // Runs after every change, including the setText calls in onCreate and
                // saveAndGoToNextFragment, so the Utils rewrite also applies to prefilled and
                // formatted values.
                Utils.ReplaceZerosByPlus(mPhoneNumber);
            }
        });

        // Initialize the save button
        buttonSave = (BootstrapButton) findViewById(R.id.savePhoneNumber);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePhoneNumber();
            }
        });

        // The field is filled only after the TextWatcher is attached, so the stored number goes
        // through the Utils rewrite; a null phone shows as an empty field.
        user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
        if(user!=null){
            mPhoneNumber.setText(user.getPhone() != null ? user.getPhone() : ""); // set the current phone number if exists
        }
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(mPhoneNumber.getWindowToken(), 0);
    }

    private void hideKeyboard(){
        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPhoneNumber.getWindowToken(), 0);
    }

    /**
     * Writes valueToSave into the field and then reads the field back, so the phone that is stored
     * is the field text after afterTextChanged has run, which may differ from valueToSave.
     */
    private void saveAndGoToNextFragment(String valueToSave) {
        mPhoneNumber.setText(valueToSave);
        user.setPhone(mPhoneNumber.getText().toString());
        user.save();
        hideKeyboard();
        Intent intent = new Intent(getApplication(), HomepageActivity.class);
        // CLEAR_TASK with NEW_TASK replaces the whole task with the homepage, so pressing back
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        finish();
    }

    private void savePhoneNumber() {
        // An empty field never reaches the formatter; the user either leaves without saving or
        // goes back to edit.
        if (mPhoneNumber.getText() == null || mPhoneNumber.getText().toString().isEmpty()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(getResources().getString(R.string.warning_title));
            builder.content(getString(R.string.set_phone_number_is_not_set_dialog_content));
            builder.positiveText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_positive));
            builder.negativeText(getResources().getString(R.string.set_phone_number_is_not_set_dialog_negative));
            builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Leaving here does not touch the user record, so any phone saved earlier
                    // stays as it was.
                    hideKeyboard();
                    Intent intent = new Intent(getApplication(), HomepageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    finish();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
            // The dialog uses the light or dark style to match the theme currently applied.
            builder.theme(this.getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
            builder.show();
        } else {
            // Reads the session user again; if it is null, the method does nothing and shows no
            // dialog.
            user = SessionsManager.LOCAL_STORAGE_LOGGED_USER;
            if(user!=null) {
                // A null result means the formatter rejected the input; a non-null result is saved
                // in its formatted form.
                String formattedPhoneNumber = Utils.getNumberPhoneValidFormat(this, mPhoneNumber.getText().toString(), true);
                if (formattedPhoneNumber != null) {
                    saveAndGoToNextFragment(formattedPhoneNumber);
                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(getString(R.string.error_title));
                    builder.content(getString(R.string.error_invalid_phone_number));
                    builder.positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button));
                    builder.negativeText(getString(R.string.error_invalid_phone_number_dialog_back_button));
                    builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Proceed anyway saves the raw field text, bypassing the formatter.
                            saveAndGoToNextFragment(mPhoneNumber.getText().toString());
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
