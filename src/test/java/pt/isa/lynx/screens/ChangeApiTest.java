/*
 * Checks that the login screen's hidden server setting takes effect. A long press on the logo
 * opens ChangeApiActivity, which rejects a blank URL and saves a valid one. The test then signs in
 * and verifies that the sign-in request reached the server started by this test.
 */
package pt.isa.lynx.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.ChangeApiActivity;
import pt.isa.lynx.activities.HomepageActivity;

/** Long press on the login logo, type the API stand-in's URL, save; signing in then reaches that server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeApiTest {

    @Test
    public void theTypedServerIsTheOneSignInReaches() throws Exception {
        LynxApiServer api = new LynxApiServer();
        api.start(0, new InputStreamReader(getClass().getResourceAsStream("/lynx-api-data.json"), StandardCharsets.UTF_8));
        // These permissions are granted before launch so that, after sign-in, the next screen is
        // the home page rather than a permission request.
        shadowOf((Application) LynxTestSupport.context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity login = LynxTestSupport.launch();
        login.findViewById(R.id.mammutLogo).performLongClick();
        Activity change = LynxTestSupport.next(login);
        assertTrue(change instanceof ChangeApiActivity);
        EditText url = change.findViewById(R.id.changeApiUrl);
        // A URL of only spaces counts as empty: the field shows an error and the screen stays
        // open.
        url.setText("  ");
        change.findViewById(R.id.changeApiSave).performClick();
        assertNotNull(url.getError());
        assertFalse(change.isFinishing());
        url.setText(api.getBaseUrl());
        change.findViewById(R.id.changeApiSave).performClick();
        assertTrue(change.isFinishing());

        ((TextView) login.findViewById(R.id.username)).setText("tech@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("lynx123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Sign-in talks to the server in the background, so the test polls for up to 20000 ms
        // until the next activity is started.
        LynxTestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        assertTrue(LynxTestSupport.next(login) instanceof HomepageActivity);
        // The server's request log must contain the sessions call, proving that sign-in used the
        // URL typed above.
        assertTrue(api.getLog().toString().contains("/sessions"));
    }
}
