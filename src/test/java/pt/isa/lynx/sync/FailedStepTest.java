/*
 * Runs the manual sync with the server stopped, then again after restarting it on the same port,
 * both times through the same Sync screen and button. The first run must stop at the hierarchy
 * version check, store no jobs, and leave the button enabled and in its error state. The second
 * run must download the two jobs. Last, a failed hierarchy-download event is fed straight into
 * GetUnitTypeHierarchy.callback to check its log text.
 */
package pt.isa.lynx.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dd.processbutton.iml.ActionProcessButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.syncManager.calls.GetUnitTypeHierarchy;
import pt.isa.lynx.activities.syncManager.calls.Sync;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.network.events.GetUnitTypeHierarchyEvent;

/** A step the server fails shows its error and ends the chain there; the sync button then works again. */
@RunWith(RobolectricTestRunner.class)
public class FailedStepTest {

    @Test
    public void aFailedStepStopsTheChain() throws Exception {
        LynxApiServer api = LynxTestSupport.startApi();
        Activity home = LynxTestSupport.signIn("tech@example.com", "lynx123");
        shadowOf(home).clickMenuItem(R.id.action_sync);
        Activity sync = LynxTestSupport.next(home);
        ActionProcessButton button = sync.findViewById(R.id.buttonSync);
        // Stopping the server only now lets the Sync screen open normally, while the chain's first
        // request fails.
        api.stop();

        button.performClick();
        LynxTestSupport.waitUntil(() -> !Sync.ISSYNCING, 60000);
        String log = ManualSyncTest.log(sync);
        assertTrue(log, log.contains("Error checking hierarchy version:"));
        // The absence of any later step's text shows the chain ended at the failed check.
        assertFalse(log, log.contains("Downloading job statuses"));
        assertEquals(0, FieldOperation.count(FieldOperation.class));
        assertTrue(button.isEnabled());
        // ActionProcessButton shows its error state at progress -1.
        assertEquals(-1, button.getProgress());

        int port = new URL(api.getBaseUrl()).getPort();
        api.start(port, new InputStreamReader(getClass().getResourceAsStream("/lynx-api-data.json"), StandardCharsets.UTF_8));
        button.performClick();
        LynxTestSupport.waitUntil(() -> !Sync.ISSYNCING, 60000);
        assertTrue(ManualSyncTest.log(sync), ManualSyncTest.log(sync).contains("2 new jobs."));
        assertEquals(2, FieldOperation.count(FieldOperation.class));

        // Status 500 with no body is how a call with no HTTP answer is reported.
        GetUnitTypeHierarchy.callback(new GetUnitTypeHierarchyEvent(false, 500, null, null));
        assertTrue(ManualSyncTest.log(sync), ManualSyncTest.log(sync).contains("Error downloading unit type hierarchy:"));
    }
}
