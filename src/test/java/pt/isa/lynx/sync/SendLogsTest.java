/*
 * Runs one sync so the Sync screen has log text, then uses its share menu. The confirmation dialog
 * must name the first support address from BuildConfig. Confirming starts a chooser wrapping an
 * ACTION_SEND_MULTIPLE mail. The mail must carry every support address and exactly two
 * attachments, the database first and the log text second. Both are read back through the content
 * resolver.
 */
package pt.isa.lynx.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.syncManager.calls.Sync;

/** The Sync screen's share menu attaches the log text and the database to an e-mail to the support address. */
@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

    @Test
    public void shareSendsTheLogAndTheDatabase() throws Exception {
        LynxTestSupport.startApi();
        Activity home = LynxTestSupport.signIn("tech@example.com", "lynx123");
        shadowOf(home).clickMenuItem(R.id.action_sync);
        Activity sync = LynxTestSupport.next(home);
        sync.findViewById(R.id.buttonSync).performClick();
        LynxTestSupport.waitUntil(() -> !Sync.ISSYNCING, 60000);

        shadowOf(sync).clickMenuItem(R.id.action_share);
        // The share dialog is the latest shown, and its text must name the address before the
        // positive button is pressed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains(BuildConfig.EMAIL_ADDRESSED_TO[0]));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent chooser = shadowOf(sync).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as its EXTRA_INTENT, so its checks go through
        // the chooser.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(BuildConfig.EMAIL_ADDRESSED_TO, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        byte[] db = read(sync, files.get(0));
        // An SQLite database file begins with the text "SQLite format 3", so the first attachment
        // must be the database file itself.
        assertEquals("SQLite format 3", new String(db, 0, 15, StandardCharsets.US_ASCII));
        String text = new String(read(sync, files.get(1)), StandardCharsets.UTF_8);
        // The log attachment must hold the sync's text and the version text checked here.
        assertTrue(text, text.contains("Jobs downloaded.") && text.contains("1.18.0"));
    }

    private static byte[] read(Activity a, Uri uri) throws Exception {
        // Each attachment is read whole through the URI the share built, and try-with-resources
        // closes the stream even when reading fails.
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}
