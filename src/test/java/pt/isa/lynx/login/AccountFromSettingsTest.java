/*
 * Binds LynxAuthService the way the system does and calls addAccount on its authenticator with a
 * recording response. It then starts the login screen from the intent the authenticator hands back
 * and signs in. The checks cover a second answer naming the account and its type, a token on the
 * account, and a login that finished without starting another screen.
 */
package pt.isa.lynx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.managers.authentication.LynxAuthService;

/**
 * Android's account settings bind LynxAuthService and ask its authenticator to add an account; the login
 * screen it hands back signs in, answers the account manager and finishes once the user is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFromSettingsTest {

    @Test
    public void accountAddedFromAndroidSettingsCompletes() throws Exception {
        LynxTestSupport.startApi();
        Application app = (Application) LynxTestSupport.context();
        // Granted so that the account manager calls made during login are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        List<Bundle> answers = new ArrayList<>();
        // Records every callback in order, a Bundle for a result and null for an error, so
        // answers.size() counts both.
        IAccountAuthenticatorResponse accountManager = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { answers.add(value); }
            public void onRequestContinued() { }
            public void onError(int errorCode, String errorMessage) { answers.add(null); }
        };
        // onBind with the authenticator action returns the binder, and asInterface wraps it in the
        // interface the system uses to call the authenticator.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(LynxAuthService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // The account type "token" is the one the later lookups by type use, and the first answer
        // must carry the login intent under KEY_INTENT.
        authenticator.addAccount(accountManager, "token", null, null, new Bundle());

        Intent intent = answers.get(0).getParcelable(AccountManager.KEY_INTENT);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        Activity login = controller.get();
        ((TextView) login.findViewById(R.id.username)).setText("tech@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("lynx123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The login finishes by itself once the sign-in completes; the test polls for that, with a
        // limit of 20000.
        LynxTestSupport.waitUntil(login::isFinishing, 20000);
        // Runs the rest of the lifecycle before the stored user and the answers are checked.
        controller.pause().stop().destroy();
        assertNotNull(User.findByEmail("tech@example.com"));

        // Two answers: the intent from addAccount, then the result the login sent back; an error
        // would have added null instead.
        assertEquals(2, answers.size());
        assertEquals("tech@example.com", answers.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("token", answers.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
        Account account = AccountManager.get(app).getAccountsByType("token")[0];
        assertNotNull(AccountManager.get(app).peekAuthToken(account, "token"));
        // No activity was started from the application, so the login returned to its caller rather
        // than going on to the Homepage.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
