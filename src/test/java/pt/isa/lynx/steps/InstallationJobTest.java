/*
 * Runs one installation job through every step against the local API, with the customer's settings
 * patched before start so that tank photos are required. The site's logger fails its online
 * validation and is replaced by a logger found from its scanned code. The replacement's sensor,
 * validation, meter reading and photo are then completed and the job is closed. Many steps poll
 * screen text or the Next button with a time limit before going on. A manual sync follows, and the
 * job as the API received it is compared with the local record.
 */
package pt.isa.lynx.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.isa.lynx.LynxTestSupport.*;
import static pt.isa.lynx.steps.Steps.*;

import android.app.Activity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lynxapi.LynxApiServer;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.activities.syncManager.calls.Sync;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;

/**
 * The installation job of the stand-in's data, from Proceed to closed and synced: the tank's photo the
 * customer asks for, the site's logger failing its online validation, its replacement by the stock
 * logger read from a QR code, that one's sensor, validation, meter reading and photo, the close and the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstallationJobTest {

    @Test
    public void goesFromProceedToClosedAndSynced() throws Exception {
        // The data text is patched by plain string replacement, adding two photo settings after
        // the existing Network entry; if the matched text is absent from the data file, replace
        // leaves it unchanged and the photo steps never appear.
        LynxApiServer api = startApi(d -> d.replace("\"Network\"},\"value\":\"1\"}",
                "\"Network\"},\"value\":\"1\"},{\"id\":3,\"setting\":{\"id\":3,\"code\":\"PHOTO_TANK_ID\"},\"value\":\"1\"},"
                + "{\"id\":4,\"setting\":{\"id\":4,\"code\":\"PHOTO_TANK_LEVEL\"},\"value\":\"1\"}"));
        Activity home = signInAndSync();
        JobsActivity jobs = proceed(home, "Regaleira").get();
        assertTrue(screen(jobs).contains("Tank 1000 L"));
        tap(jobs, R.id.buttonNext);
        // The added settings put a tank photo step right after the tanks.
        assertTrue(screen(jobs).contains("Photo of Tank 1000 L"));
        tap(jobs, R.id.imageButtonCamera);
        takePhoto(jobs);
        // Next stays disabled until the photo is stored, so the test polls it for up to 10 s.
        waitUntil(() -> jobs.findViewById(R.id.buttonNext).isEnabled(), 10000);
        tap(jobs, R.id.buttonNext);
        assertTrue(screen(jobs).contains("IMEI: 861785002058695"));

        // the logger on site answers with a damaged memory: marked faulty, no way on
        tap(jobs, R.id.buttonNext);
        tap(jobs, R.id.buttonNext);
        // Past the devices and sensors steps, row 0 of the setup list is the site's logger.
        tapRow(jobs, R.id.listSetupUnits, 0);
        validateOnline(jobs);
        // A damaged-memory reply marks the unit faulty and leaves Next disabled.
        waitUntil(() -> screen(jobs).contains("Damaged"), 10000);
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());
        for (int i = 0; i < 3; i++) {
            // Back is pressed three times to return to the device list where the replacement
            // starts.
            tap(jobs, R.id.buttonBack);
        }

        // replaced by the stock logger, read from its QR code and looked up on the server
        tapRow(jobs, R.id.listDevices, 0);
        tap(jobs, R.id.buttonReplaceDevice);
        // After the scan is confirmed, the phone field is filled from the server lookup, so the
        // wait is on that field gaining text.
        scan(jobs, "861785002058800");
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> ((EditText) jobs.findViewById(R.id.editTextPhoneNumber)).length() > 0, 10000);
        tapMenu(jobs, R.id.action_save_device);
        String devices = screen(jobs);
        assertTrue(devices, devices.contains("IMEI: 861785002058800") && devices.contains("Phone: +351910000003"));
        // Replacing removes the old unit from the list and from the database.
        assertFalse(devices.contains("861785002058695"));
        assertEquals(0, Unit.count(Unit.class, "hardware_id = ?", new String[]{"861785002058695"}));
        Unit stock = Unit.find(Unit.class, "hardware_id = ?", "861785002058800").get(0);
        assertEquals("+351910000003", stock.getSimCard().getNumber());
        // No tag named Tank level remains once the old unit is gone.
        assertEquals(0, Tag.count(Tag.class, "name = ?", new String[]{"Tank level"}));

        // its sensor comes by itself; it counts pulses
        tap(jobs, R.id.buttonNext);
        // The replacement arrives with its sensor already listed on channel 1; picking the first
        // tag type makes it count pulses.
        assertTrue(screen(jobs).contains("Channel 1 – Rochester Junior"));
        tapRow(jobs, R.id.sensorList, 0);
        tap(jobs, R.id.buttonTagTypeSelection);
        pickDialogItem(0);
        tapMenu(jobs, R.id.action_save_sensor);
        assertTrue(screen(jobs).contains("Pulses"));

        tap(jobs, R.id.buttonNext);
        tapRow(jobs, R.id.listSetupUnits, 0);
        validateOnline(jobs);
        waitUntil(() -> screen(jobs).contains("Good"), 10000);
        String validated = screen(jobs);
        // The reported battery of 3.70 V and the device model appear with the validation message.
        assertTrue(validated, validated.contains("3.70 V") && validated.contains("iLogger") && validated.contains("Communication validated."));
        tapRow(jobs, R.id.listTanks, 0);
        ((EditText) dialog().getCustomView().findViewById(R.id.manualValue)).setText("1234");
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> api.getLog().stream().anyMatch(l -> l.startsWith("PUT /api/v5/datum/unittypes/5/hardwareid/861785002058800")), 10000);
        assertTrue(jobs.findViewById(R.id.buttonNext).isEnabled());

        // the photo of the unit's reading the customer asks for, then the close
        tap(jobs, R.id.buttonNext);
        assertTrue(screen(jobs).contains("Reading of 861785002058800"));
        tap(jobs, R.id.imageButtonCamera);
        takePhoto(jobs);
        waitUntil(() -> jobs.findViewById(R.id.buttonNext).isEnabled(), 10000);
        tap(jobs, R.id.buttonNext);
        // With both photos taken, no missing-photo warning shows; the following Next closes the
        // job once confirmed.
        assertFalse(screen(jobs).contains("photos are required"));
        tap(jobs, R.id.buttonNext);
        clickDialog(DialogAction.POSITIVE);
        // Closing returns to the homepage with the job closed but not yet synced.
        assertEquals(HomepageActivity.class.getName(), shadowOf(jobs).peekNextStartedActivity().getComponent().getClassName());
        FieldOperation job = FieldOperation.findByApiId(101);
        assertEquals(JobState.CLOSED, job.getState());
        assertEquals(SyncState.NOT_SYNCED, job.getSyncState());
        // Observations begin with the new unit's signal and battery, 25.0 and 3.7, and record the
        // removed hardware id as not found on site.
        assertTrue(job.getObservations(), job.getObservations().startsWith("Unit 861785002058800: signal 25.0, battery 3.7.")
                && job.getObservations().contains("Equipment not found on site: 861785002058695"));

        // Sync is started from the homepage menu and the sync screen's button, then Sync.ISSYNCING
        // is polled for up to 60 s.
        Activity back = next(jobs);
        shadowOf(back).clickMenuItem(R.id.action_sync);
        next(back).findViewById(R.id.buttonSync).performClick();
        waitUntil(() -> !Sync.ISSYNCING, 60000);
        // The API's stored data is read back: its first field operation must be closed, carry the
        // same observations and hold both photos.
        JsonObject closed = api.getData().getAsJsonArray("fieldOperations").get(0).getAsJsonObject();
        assertEquals("CLOSED", closed.get("state").getAsString());
        assertEquals(job.getObservations(), closed.get("observations").getAsString());
        assertEquals(2, closed.getAsJsonArray("photos").size());
    }
}
