/*
 * Exercises the settings screen end to end. Each choice is made in a single-choice dialog and its
 * effect is checked: an alarm for the sync period, and an opened activity for privacy and theme.
 * The stored preferences and the text of a freshly opened settings screen are then compared with
 * those choices. Logout must return to login, remove the token accounts and clear the username,
 * while the sync log rows stay. The choose and settings helpers work on the main looper and the
 * last opened activity, so they rely on the order of calls shown.
 */
package pt.isa.lynx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.activities.PrivacyPolicyActivity;
import pt.isa.lynx.activities.SettingsActivity;
import pt.isa.lynx.localstorage.models.SyncLog;
import pt.isa.lynx.utils.Preferences;

/** Sync period, network, theme and privacy from Settings; the choices show again on a new start; logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Picks a row of the single-choice dialog the last click opened. */
    private static void choose(int position) {
        // The dialog appears through posted work, so the main looper is drained before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Positions are zero-based adapter indexes, so choose(3) clicks the fourth row.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Draining again after the click lets the selection's effects, such as the alarm, run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity settings(Activity home) throws Exception {
        // Settings is reached through the home menu, and the helper fails at once if any other
        // activity starts.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = LynxTestSupport.next(home);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    @Test
    public void choicesAreKeptAndLogoutEndsTheSession() throws Exception {
        LynxTestSupport.startApi();
        Activity settings = settings(LynxTestSupport.signIn("tech@example.com", "lynx123"));
        Context app = LynxTestSupport.context();
        // The alarm shadow lets the test read the next sync alarm the period choice schedules.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        settings.findViewById(R.id.syncPeriod).performClick();
        // Row 3 is the four-hour period, as both the alarm and the stored value of 4 below
        // confirm.
        choose(3);
        // Expected trigger is now plus 4 × 3,600,000 ms = 14,400,000 ms; the 5,000 ms delta
        // absorbs the time between scheduling and this line.
        long in4h = System.currentTimeMillis() + 4 * 3600000L;
        assertEquals(in4h, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 5000);
        settings.findViewById(R.id.syncNetwork).performClick();
        // Row 1 lifts the Wi-Fi-only limit, which getAutoSyncWifiOnly returning false confirms
        // below.
        choose(1);
        settings.findViewById(R.id.appPrivacyPolicy).performClick();
        assertTrue(LynxTestSupport.next(settings) instanceof PrivacyPolicyActivity);

        settings.findViewById(R.id.changeTheme).performClick();
        choose(1);
        // A theme change restarts at the homepage; its theme resource is read by reflection
        // because getThemeResId is a hidden framework method.
        Activity home = LynxTestSupport.next(settings);
        assertTrue(home instanceof HomepageActivity);
        assertEquals(R.style.LynxDark, (int) ReflectionHelpers.callInstanceMethod(home, "getThemeResId"));

        Preferences stored = new Preferences(app);
        assertEquals(4, stored.getAutoSyncPeriod());
        assertFalse(stored.getAutoSyncWifiOnly());
        // A new settings screen opened from the restarted homepage must show the labels from
        // stored preferences, not from the old screen.
        settings = settings(home);
        String screen = LynxTestSupport.screenText(settings.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("Every 4 hours") && screen.contains("Wi-Fi or mobile data") && screen.contains("Dark"));

        settings.findViewById(R.id.buttonLogout).performClick();
        assertTrue(LynxTestSupport.next(settings) instanceof LoginActivity);
        assertEquals(0, AccountManager.get(app).getAccountsByType("token").length);
        assertEquals("", new Preferences(app).getUsername());
        // Logout leaves the sync log rows in place; two exist at this point.
        assertEquals(2, SyncLog.count(SyncLog.class));
    }
}
