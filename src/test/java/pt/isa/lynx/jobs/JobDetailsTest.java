/*
 * Opens a pending job's details and checks what they show and the intents they start: a geo view
 * for the coordinates, and a dial for a contact's phone after confirmation. The API data is edited
 * first so Regaleira has two contacts and no devices. Gaivotas then shows its two devices as the
 * devices step lists them.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;

/** A job's details, with the maps and dialer intents. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest {

    @Test
    public void showsTheSiteAndOpensMapsAndDialer() throws Exception {
        // job 101's site contacts: the technician (no phone kept for the signed-in user) and Rui, with a phone
        LynxTestSupport.startApi(data -> data.replace("\"id\":101,\"userIds\":[1]", "\"id\":101,\"userIds\":[1,2]")
                .replace("\"name\":\"Rui Antigo\"", "\"name\":\"Rui Antigo\",\"phone\":\"+351910000002\"")
                // and its logger on no site: Regaleira has no devices
                .replace("\"hardwareId\":\"861785002058695\",\"siteId\":1", "\"hardwareId\":\"861785002058695\""));
        // String.replace leaves the data unchanged when its text is absent, so the edits above
        // depend on the data file keeping those exact spellings.
        JobsActivity jobs = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Regaleira");

        String screen = LynxTestSupport.screenText(jobs.getWindow().getDecorView());
        // screenText writes one line per TextView, so this match means customer and site sit in
        // one text on two lines.
        assertTrue(screen, screen.contains("Example Fuel Co\nRegaleira"));
        assertTrue(screen, screen.contains("Avenida Garrett"));
        assertTrue(screen, screen.contains("2710-567"));
        assertTrue(screen, screen.contains("Install the logger"));
        // 38.7963 gives 38°; 0.7963 × 60 = 47.778 gives 47'; 0.778 × 60 = 46.68 gives 46.7".
        // Likewise -9.396 turns into 9° 23' 45.6" W.
        assertEquals("38° 47' 46.7\" N", ListJobsTest.text(jobs.findViewById(R.id.textLatitude)));
        assertEquals("9° 23' 45.6\" W", ListJobsTest.text(jobs.findViewById(R.id.textLongitude)));
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.textDate).getVisibility());
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.imageWarning).getVisibility());
        // Both device sections are hidden because the edited data leaves the logger on no site.
        assertEquals(View.GONE, jobs.findViewById(R.id.linearNumOtherDevices).getVisibility());
        assertEquals(View.GONE, jobs.findViewById(R.id.linearDevicesDetails).getVisibility());

        jobs.findViewById(R.id.layoutLocalCoordinates).performClick();
        Intent maps = shadowOf(jobs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The position appears with six decimals, both as the geo point and as the query.
        assertEquals("geo:38.796300,-9.396000?q=38.796300,-9.396000", maps.getDataString());

        ListView users = jobs.findViewById(R.id.listUsers);
        // Two rows, one per user id in the edited job.
        assertEquals(2, users.getAdapter().getCount());
        View row = users.getAdapter().getView(1, null, users);
        assertEquals("Rui Antigo:", ListJobsTest.text(row.findViewById(R.id.textResponsible)));
        row.findViewById(R.id.textPhone).performClick();
        // The phone tap asks for confirmation first; only its positive button starts the dial
        // intent.
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);
        assertEquals("tel:+351910000002", shadowOf(jobs).getNextStartedActivity().getDataString());

        // Gaivotas' logger has two devices: their count and a row each, as the devices step lists them
        jobs.onBackPressed();
        LynxTestSupport.tapJob(jobs, "Gaivotas");
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.linearDevicesDetails).getVisibility());
        assertEquals("2 devices", ListJobsTest.text(jobs.findViewById(R.id.textOtherDevices)));
        ListView devices = jobs.findViewById(R.id.listDevicesDetails);
        assertEquals(2, devices.getAdapter().getCount());
        // Each device row shows its name over an identifier line, IMEI for one and ID for the
        // other.
        assertEquals("Ex.cLogger.K1\nIMEI: 861785002058700", ListJobsTest.text(devices.getAdapter().getView(0, null, devices).findViewById(R.id.textDeviceName)));
        assertEquals("Ex.RTU.500.RCH\nID: 3018", ListJobsTest.text(devices.getAdapter().getView(1, null, devices).findViewById(R.id.textDeviceName)));
    }
}
