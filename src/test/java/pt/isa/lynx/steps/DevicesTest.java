/*
 * Walks the device step of a site's job against the local API. An unknown scanned code gives a
 * not-found dialog; a device typed in by hand is matched to its model and saved after an online
 * coverage check; a phone number held by another unit blocks the save and the step; and the new
 * device is then removed. Each stage checks both the screen text and the stored Unit rows, so the
 * list and the database must agree after every action.
 */
package pt.isa.lynx.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.isa.lynx.LynxTestSupport.*;
import static pt.isa.lynx.steps.Steps.*;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lynxapi.LynxApiServer;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.Unit;

/**
 * A scanned code the server doesn't know, a gas logger added by typing whose coverage is checked
 * on its last values, a SIM card already used by another unit, and the removal of a unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DevicesTest {

    @Test
    public void addsEditsAndRemovesDevices() throws Exception {
        LynxApiServer api = startApi();
        // Proceeding on the site's job and pressing Next opens the device list; the row indexes
        // used later depend on the site's existing logger.
        JobsActivity jobs = proceed(signInAndSync(), "Regaleira").get();
        tap(jobs, R.id.buttonNext);

        tapMenu(jobs, R.id.action_add_device);
        // No device on the server has this code, so confirming the scan leads to the not-found
        // dialog, which is then dismissed.
        scan(jobs, "358000000000999");
        clickDialog(DialogAction.POSITIVE);
        awaitDialog("No device found for 358000000000999.");
        clickDialog(DialogAction.POSITIVE);

        tap(jobs, R.id.buttonManualEdition);
        ((EditText) jobs.findViewById(R.id.editTextERP)).setText("302100001");
        ((EditText) jobs.findViewById(R.id.editTextHardwareId)).setText("358000000000471");
        // Typing the reference and the hardware id is enough for the form to show the matched
        // model before any save.
        assertTrue(screen(jobs).contains("Gaslog SC471"));
        tapMenu(jobs, R.id.action_save_device);
        clickDialog(DialogAction.POSITIVE);
        assertTrue(awaitDialog("Signal quality").contains("Signal quality: good."));
        // The coverage check must have fetched the unit's last values; only the request prefix is
        // matched, so the value of the from parameter is not pinned.
        assertTrue(api.getLog().stream().anyMatch(l -> l.startsWith("GET /api/v5/units/358000000000471/unittypes/7/lastValues?from=")));
        clickDialog(DialogAction.POSITIVE);
        Unit gaslog = Unit.find(Unit.class, "hardware_id = ?", "358000000000471").get(0);
        assertEquals("SC471", gaslog.getDeviceWithUnitExtension().getDeviceType().getCode());
        assertTrue(screen(jobs).contains("IMEI: 358000000000471"));

        // the SIM card of the logger at the other job's site
        tapRow(jobs, R.id.listDevices, 1);
        // Row 1 is the site's existing logger; the new unit sits at row 0, which the removal below
        // relies on.
        tap(jobs, R.id.buttonManualPhoneEdition);
        ((EditText) jobs.findViewById(R.id.editTextPhoneNumber)).setText("+351919555444");
        // The clash is flagged while typing, before any save is tried.
        assertTrue(screen(jobs).contains("This phone number is already used by another unit."));
        tapMenu(jobs, R.id.action_save_device);
        assertTrue(screen(jobs).contains("The phone number is used by another unit."));
        // The rejected save keeps Next disabled, and the site's logger keeps the SIM number
        // checked on the next line.
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());
        assertEquals("+351919555444", Unit.find(Unit.class, "hardware_id = ?", "861785002058695").get(0).getSimCard().getNumber());

        tapRow(jobs, R.id.listDevices, 0);
        tapMenu(jobs, R.id.action_remove_device);
        clickDialog(DialogAction.POSITIVE);
        assertFalse(screen(jobs).contains("358000000000471"));
        // Removal must delete the Unit row itself, not just hide it from the list.
        assertEquals(0, Unit.count(Unit.class, "hardware_id = ?", new String[]{"358000000000471"}));
    }
}
