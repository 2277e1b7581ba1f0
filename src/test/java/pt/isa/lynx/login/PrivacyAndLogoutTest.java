/*
 * Signs in, logs out from the Settings screen and checks that this leads to LoginActivity. A new
 * launch then stays on the login screen, whose privacy link opens the policy activity loading a
 * bundled HTML file.
 */
package pt.isa.lynx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.activities.PrivacyPolicyActivity;

/** After logging out from Settings the next launch asks for credentials; its privacy link shows the policy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndLogoutTest {

    @Test
    public void nextLaunchAfterLogoutAsksAgainAndShowsThePrivacyPolicy() throws Exception {
        LynxTestSupport.startApi();
        Activity home = LynxTestSupport.signIn("tech@example.com", "lynx123");
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = LynxTestSupport.next(home);
        settings.findViewById(R.id.buttonLogout).performClick();
        // Logout must lead back to LoginActivity.
        assertTrue(LynxTestSupport.next(settings) instanceof LoginActivity);

        Activity relaunch = LynxTestSupport.launch();
        // Not finishing means this launch no longer forwards to the Homepage, unlike the signed-in
        // relaunch in SignInTest.
        assertFalse(relaunch.isFinishing());
        relaunch.findViewById(R.id.appPrivacyPolicy).performClick();
        Activity policy = LynxTestSupport.next(relaunch);
        assertTrue(policy instanceof PrivacyPolicyActivity);
        WebView web = policy.findViewById(R.id.webViewText);
        // The policy is loaded from a local asset, so no network is needed to show it.
        assertEquals("file:///android_asset/html/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    }
}
