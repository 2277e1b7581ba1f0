/*
 * Launches the login screen and tries four failing cases in turn: empty fields, a wrong password,
 * a disabled account and a stopped server. Each failure after the first is read from the dialog it
 * shows. At the end the button is still enabled, the screen is still open, nothing has been
 * started, and no user or username is stored.
 */
package pt.isa.lynx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.utils.Preferences;

/** Login refusals: empty fields, wrong password, disabled user, unreachable server; no session is kept. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

    @Test
    public void refusedLoginsSayWhyAndStayOnTheLoginScreen() throws Exception {
        LynxApiServer api = LynxTestSupport.startApi();
        Activity login = LynxTestSupport.launch();
        TextView email = login.findViewById(R.id.username);
        TextView password = login.findViewById(R.id.password);

        // With both fields empty, the errors appear on the fields and no dialog is shown, so this
        // case never reaches the server.
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("Enter your username", email.getError().toString());
        assertEquals("Enter your password", password.getError().toString());
        assertEquals(null, ShadowDialog.getLatestDialog());

        assertTrue(tryLogin(login, "tech@example.com", "wrong").contains("Wrong username or password for tech@example.com."));
        assertTrue(tryLogin(login, "former@example.com", "lynx123").contains("The account former@example.com is disabled."));
        // Stopping the server makes the next request fail to connect, which the app reports with
        // its generic message.
        api.stop();
        assertTrue(tryLogin(login, "tech@example.com", "lynx123").contains("Something went wrong. Please try again later."));

        assertTrue(login.findViewById(R.id.email_sign_in_button).isEnabled());
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        // Zero users and an empty saved username show that no failed attempt left a session
        // behind.
        assertEquals(0, User.count(User.class));
        assertEquals("", new Preferences(login).getUsername());
    }

    private static String tryLogin(Activity login, String email, String password) throws Exception {
        // Remembers the last dialog so that the wait below can tell a new one from one left by an
        // earlier try.
        Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.username)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Waits until there is a different dialog that is also showing, with a limit of 20000,
        // because a new dialog may exist before it shows.
        LynxTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = LynxTestSupport.screenText(dialog.getWindow().getDecorView());
        // Dismissed so the screen is free for the next attempt.
        dialog.dismiss();
        return text;
    }
}
