/*
 * Edits a site's position twice from the job details and reads each result back from the Site
 * table, saving with the Enter key both times. The first position is typed as degrees, minutes and
 * seconds with hemisphere buttons. The second comes from a simulated GPS fix after the search has
 * timed out. GpsStatusShadow is installed so the GPS status listener calls are kept instead of
 * refused.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.Site;

/** The site's position typed in degrees/minutes/seconds, then taken from the GPS after a search that timed out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ChangeGpsTest {

    @Test
    public void savesTypedAndGpsPositionsOnTheSite() throws Exception {
        LynxTestSupport.startApi();
        JobsActivity jobs = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Regaleira");
        jobs.findViewById(R.id.coordinatesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor opens filled from the site's current position, whose latitude degrees are 38.
        assertEquals("38", ListJobsTest.text(jobs.findViewById(R.id.editLatitudeDeg)));

        type(jobs, R.id.editLatitudeDeg, "41");
        type(jobs, R.id.editLatitudeMin, "9");
        type(jobs, R.id.editLatitudeSec, "0");
        type(jobs, R.id.editLongitudeDeg, "8");
        type(jobs, R.id.editLongitudeMin, "37");
        type(jobs, R.id.editLongitudeSec, "12");
        jobs.findViewById(R.id.rbSouth).performClick();
        jobs.findViewById(R.id.rbEast).performClick();
        enter(jobs);
        // Reloads the row by id so the assertions see what was saved, not the job's in-memory
        // site.
        Site site = Site.findById(Site.class, JobsActivity.getJob().getSite().getId());
        // South and East give -(41 + 9/60 + 0/3600) = -41.15 and 8 + 37/60 + 12/3600 = 8.62.
        assertEquals(-41.15, site.getLatitude(), 1e-9);
        assertEquals(8.62, site.getLongitude(), 1e-9);
        assertEquals("41° 9' 0.0\" S", ListJobsTest.text(jobs.findViewById(R.id.textLatitude)));

        jobs.findViewById(R.id.coordinatesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(jobs).clickMenuItem(R.id.action_get_current_location);
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);
        // After confirming, a fragment tagged dialog is showing while the search runs.
        assertNotNull(jobs.getFragmentManager().findFragmentByTag("dialog"));
        // Moves the main looper's clock 121 s ahead without real waiting, long enough for the
        // timeout dialog checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(jobs.getString(R.string.gps_search_timeout_dialog_title), LynxTestSupport.dialog().getTitleView().getText().toString());
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.2);
        fix.setLongitude(-8.41);
        // The fix is fed through the shadow LocationManager after the timeout dialog is closed,
        // and it fills the editor: 40.2 shows as 40 degrees.
        shadowOf((LocationManager) jobs.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40", ListJobsTest.text(jobs.findViewById(R.id.editLatitudeDeg)));
        enter(jobs);
        site = Site.findById(Site.class, site.getId());
        assertEquals(40.2, site.getLatitude(), 1e-6);
        assertEquals(-8.41, site.getLongitude(), 1e-6);
    }

    private static void type(JobsActivity jobs, int id, String text) {
        ((EditText) jobs.findViewById(id)).setText(text);
    }

    /** The Enter key on the last field saves. */
    private static void enter(JobsActivity jobs) {
        // Only a key-down event is sent, so the field's handler must save on ACTION_DOWN.
        jobs.findViewById(R.id.editLongitudeSec).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
