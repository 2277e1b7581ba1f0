/*
 * Revokes the camera permission after sign-in and then starts the app again, which must show the
 * permissions screen. A refusal leaves that screen open with an explanation. The button asks
 * again, and granting then leads to the home page. Android's permission callback is invoked by
 * hand, since no system dialog answers it under Robolectric.
 */
package pt.isa.lynx.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.ActivatePermissionsActivity;
import pt.isa.lynx.activities.HomepageActivity;

/** A permission revoked after login: the next start asks again, explains a refusal, and goes on once granted. */
@RunWith(RobolectricTestRunner.class)
public class ActivatePermissionsTest {

    @Test
    public void refusedPermissionsAreExplainedAndAskedAgain() throws Exception {
        LynxTestSupport.startApi();
        LynxTestSupport.signIn("tech@example.com", "lynx123");
        // Only the camera permission is denied, so the check that runs at the next launch finds
        // one missing permission.
        shadowOf((Application) LynxTestSupport.context()).denyPermissions(Manifest.permission.CAMERA);

        Activity login = LynxTestSupport.launch();
        Activity permissions = LynxTestSupport.next(login);
        assertTrue(permissions instanceof ActivatePermissionsActivity);
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Only the first requested permission is refused; the other slots stay 0, which equals
        // PERMISSION_GRANTED. This needs at least one requested permission.
        results[0] = PackageManager.PERMISSION_DENIED;
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals(permissions.getString(R.string.activate_permissions_refused),
                ((TextView) permissions.findViewById(R.id.activatePermissionsMessage)).getText().toString());
        // A refusal leaves the screen open instead of finishing it.
        assertFalse(permissions.isFinishing());

        permissions.findViewById(R.id.activatePermissionsButton).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(permissions).getLastRequestedPermission();
        // A new request object shows that the button really asked again, rather than leaving the
        // first request as the last one.
        assertNotSame(asked, again);
        shadowOf((Application) LynxTestSupport.context()).grantPermissions(again.requestedPermissions);
        // A fresh int array is all zeros, that is, every permission granted, which matches the
        // grant just made on the application.
        permissions.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[again.requestedPermissions.length]);
        assertTrue(LynxTestSupport.next(permissions) instanceof HomepageActivity);
    }
}
