/*
 * Shared base for the app's activities. onCreate applies the LynxLight or LynxDark style stored in
 * Preferences before the superclass builds the window, then asks LynxApp for its tracker.
 * checkUserLogged fills the static SessionsManager.LOCAL_STORAGE_LOGGED_USER from a saved session,
 * or sends the user to LoginActivity. Every popup helper goes through themedBuilder, so dialogs
 * follow the same light or dark preference.
 */
package pt.isa.lynx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Preferences;

/**
 * Base of every activity: applies the selected theme, checks the logged user and shows the themed
 * dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Theme ids stored in the preferences; they are also the positions of the "themes" list.
     */
    private static final int THEME_LYNX_LIGHT = 0;
    /**
     * Any stored value other than 1 gives LynxLight in onCreate, while themedBuilder picks the
     * dark dialog theme for any value other than 0.
     */
    private static final int THEME_LYNX_DARK = 1;

    public static int getThemeLynxLight() {
        return THEME_LYNX_LIGHT;
    }

    public static int getThemeLynxDark() {
        return THEME_LYNX_DARK;
    }

    public int getThemeSelected() {
        return new Preferences(this).getTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate so the style is in place when the window and
        // views are created; called afterwards it would not restyle views already built.
        setTheme(getThemeSelected() == getThemeLynxDark() ? R.style.LynxDark : R.style.LynxLight);
        super.onCreate(savedInstanceState);
        // Creating the tracker installs the crash handler
        if (getApplication() instanceof LynxApp) {
            ((LynxApp) getApplication()).getTracker();
        }
    }

    /**
     * Restores the logged user from the saved session; without one the login page is opened and
     * this activity finishes.
     */
    public void checkUserLogged() {
        // The static field works as a process-wide cache: the lookup by email only runs while it
        // is empty, for example after the process has been restarted.
        if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
            if (SessionsManager.getInstance().isSavedSessionExists(this)) {
                SessionsManager.LOCAL_STORAGE_LOGGED_USER = User.findByEmail(SessionsManager.getInstance().getLoggedUser());
            }
            // Checked again because it also stays null when there is no saved session or when the
            // saved email matches no stored User.
            if (SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                // finish() does not return early from the caller, so any code after
                // checkUserLogged in the caller still runs.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Common part of every dialog. content takes a CharSequence so the HTML variant can pass
     * styled text. Only theme id 0 gets Theme.LIGHT.
     */
    private MaterialDialog.Builder themedBuilder(Activity ctx, String title, CharSequence msg) {
        return new MaterialDialog.Builder(ctx)
                .title(title)
                .content(msg)
                .theme(getThemeSelected() == getThemeLynxLight() ? Theme.LIGHT : Theme.DARK);
    }

    public void showPopupWarningMessage(Activity ctx, String title, String msg) {
        showPopupWarningMessage(ctx, title, msg, null);
    }

    public void showPopupWarningMessage(Activity ctx, String title, String msg, MaterialDialog.ButtonCallback cb) {
        MaterialDialog.Builder builder = themedBuilder(ctx, title, msg)
                .positiveText(ctx.getString(R.string.dialog_ok_button));
        // A null callback is allowed; in that case no callback is set.
        if (cb != null) {
            builder.callback(cb);
        }
        builder.show();
    }

    public void showPopupWarningMessageHtml(Activity ctx, String title, String html, MaterialDialog.ButtonCallback cb) {
        // Html.fromHtml turns the markup into styled text before it reaches the dialog.
        MaterialDialog.Builder builder = themedBuilder(ctx, title, Html.fromHtml(html))
                .positiveText(ctx.getString(R.string.dialog_ok_button));
        if (cb != null) {
            builder.callback(cb);
        }
        builder.show();
    }

    public void showPopupDecision(Activity ctx, String title, String msg, String positiveText, String negativeText, MaterialDialog.ButtonCallback cb) {
        MaterialDialog.Builder builder = themedBuilder(ctx, title, msg)
                .positiveText(positiveText)
                .negativeText(negativeText);
        if (cb != null) {
            builder.callback(cb);
        }
        builder.show();
    }

    /**
     * Decision dialog using the unsaved-changes strings: the positive button shows the _yes text
     * and the negative button the _no text, and cb receives the user's choice.
     */
    public void showUnsavedChangesDialog(Activity ctx, MaterialDialog.ButtonCallback cb) {
        showPopupDecision(ctx,
                ctx.getString(R.string.add_edit_alert_dialog_not_saved_title),
                ctx.getString(R.string.add_edit_alert_dialog_not_saved_message),
                ctx.getString(R.string.add_edit_alert_dialog_not_saved_yes),
                ctx.getString(R.string.add_edit_alert_dialog_not_saved_no),
                cb);
    }
}
