/*
 * Throws an uncaught SQLiteException on a worker thread after sign-in. It then checks the app's
 * crash handling: the exception is logged to analytics, the account is removed and an alarm is set
 * to restart at the login screen. The restart intent carries the exception type and message.
 * Building LoginActivity from that intent must show the SQLite error dialog.
 */
package pt.isa.lynx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.Permission;
import java.time.Duration;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.ExceptionTypes;

/**
 * An exception no one catches, on a worker thread after sign-in, is reported through the analytics stand-in,
 * ends the session and schedules the login screen, which shows it (SQLite: offers to send the database).
 * The handler's System.exit is refused here so that the test JVM lives on.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtSqliteExceptionRestartsAtTheLoginScreen() throws Exception {
        LynxTestSupport.startApi();
        LynxTestSupport.signIn("tech@example.com", "lynx123");
        Context app = LynxTestSupport.context();

        // Moving the clock forward means that the later check, that the alarm lies after
        // elapsedRealtime, is made against a clock not at its start.
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // the phone has been on for an hour
        Thread worker = new Thread(() -> {
            throw new SQLiteException("disk I/O error");
        });
        // This manager allows every permission but refuses exit, so the crash handler's
        // System.exit throws instead of ending the JVM. The removal warning is suppressed because
        // SecurityManager is deprecated for removal.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            worker.start();
            // The join waits at most 30000 ms, so a handler that hangs cannot block the test
            // forever.
            worker.join(30000);
        } finally {
            // The manager is cleared in finally, so a failure cannot leave exit blocked for later
            // tests.
            System.setSecurityManager(null);
        }

        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("SQLiteException: disk I/O error"));
        // No account of type token remains, which means the session has ended.
        assertEquals(0, AccountManager.get(app).getAccountsByType("token").length);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue("the restart is 2 s from now", alarm.getTriggerAtMs() > SystemClock.elapsedRealtime());
        // The restart is a PendingIntent; its saved intent is the one the alarm would send.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(ExceptionTypes.SQLITEEXCEPTION, restart.getSerializableExtra(BundleKey.EXCEPTIONTYPE.toString()));
        assertEquals("Exception Message: disk I/O error", restart.getStringExtra(BundleKey.EXCEPTIONCAUSE.toString()));

        // Building the login screen from the restart intent shows how it handles the exception
        // extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.error_sqlite_exception_send_email_dialog_title), dialog.getTitleView().getText().toString());
    }
}
