/*
 * Signs in from the launched login screen, answers the permissions request with every permission
 * granted and reaches the Homepage. It then checks the stored account, password and token, the
 * user row, a single sync log, and the user's email on screen. A second launch finishes at once
 * and forwards to the Homepage.
 */
package pt.isa.lynx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.ActivatePermissionsActivity;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.localstorage.models.SyncLog;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.utils.AppPermissions;

/** Log in from the launcher, grant the permissions, reach the Homepage; the next launch starts there. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void logsInThroughThePermissionsScreenToTheHomepage() throws Exception {
        LynxTestSupport.startApi();
        Activity login = LynxTestSupport.launch();
        ((TextView) login.findViewById(R.id.username)).setText("tech@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("lynx123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The sign-in runs asynchronously, so the test polls for the next started activity, with a
        // limit of 20000.
        LynxTestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);

        Activity permissions = LynxTestSupport.next(login);
        assertTrue(permissions instanceof ActivatePermissionsActivity);
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow application and then calling onRequestPermissionsResult plays
        // both halves of the system permission dialog.
        shadowOf(permissions.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        int[] granted = new int[asked.length];
        permissions.onRequestPermissionsResult(AppPermissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked, granted);
        Activity home = LynxTestSupport.next(permissions);
        assertTrue(home instanceof HomepageActivity);

        Account account = AccountManager.get(login).getAccountsByType("token")[0];
        assertEquals("tech@example.com", account.name);
        // The password is kept on the account, where the token refresh tested in TokenRefreshTest
        // reads it.
        assertEquals("lynx123", AccountManager.get(login).getPassword(account));
        assertNotNull(AccountManager.get(login).peekAuthToken(account, "token"));
        User user = User.findByEmail("tech@example.com");
        assertEquals("Ana Tecnica", user.getName());
        List<SyncLog> logs = SyncLog.listAll(SyncLog.class);
        // Exactly one sync log means the sign-in ran one sync.
        assertEquals(1, logs.size());
        assertTrue(LynxTestSupport.screenText(home.getWindow().getDecorView()).contains("tech@example.com"));

        Activity relaunch = LynxTestSupport.launch();
        // With a session stored, the launcher finishes right away and forwards to the Homepage.
        assertTrue(relaunch.isFinishing());
        assertTrue(LynxTestSupport.next(relaunch) instanceof HomepageActivity);
    }
}
