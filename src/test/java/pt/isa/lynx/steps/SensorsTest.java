/*
 * Covers the sensors step. A tag is given a type and saved, and a second tag on the same input is
 * flagged and blocks Next until it is removed. A tag on the second job, whose type the customer
 * does not allow, also blocks the step and offers no Save. Before start, the second customer's
 * data is patched with a setting that limits the available sensor types, which the last part
 * depends on.
 */
package pt.isa.lynx.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pt.isa.lynx.LynxTestSupport.*;
import static pt.isa.lynx.steps.Steps.*;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.step3.SensorsListFragment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Tag;

/** The tags of each device and channel, with the types the hierarchy (and the customer) allow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SensorsTest {

    @Test
    public void addsEditsAndDeletesSensors() throws Exception {
        // the second job's customer takes only Rochester sensors
        startApi(d -> d.replace("{\"id\":2,\"name\":\"Sample Heating Co\"}", "{\"id\":2,\"name\":\"Sample Heating Co\",\"settings\":"
                + "[{\"id\":2,\"setting\":{\"id\":2,\"code\":\"SENSOR_TYPES_AVAILABLE\"},\"value\":\"RochesterJunior\"}]}"));
        JobsActivity jobs = proceed(signInAndSync(), "Regaleira").get();
        // Two Next presses move from the tanks through the devices to the sensors step.
        tap(jobs, R.id.buttonNext);
        tap(jobs, R.id.buttonNext);
        assertTrue(screen(jobs).contains("Channel 1 – Rochester Junior"));

        tapRow(jobs, R.id.sensorList, 0);
        tap(jobs, R.id.buttonTagTypeSelection);
        // Item 0 of the type dialog is the pulses type, as the stored code confirms.
        pickDialogItem(0);
        tapMenu(jobs, R.id.action_save_sensor);
        assertEquals("PULSES", Tag.find(Tag.class, "name = ?", "Tank level").get(0).getTagType().getCode());

        // a second sensor on the same input: warned, and the list shows the clash
        tapMenu(jobs, R.id.action_add_sensor);
        // Adding a tag warns at once that its input is already taken.
        assertTrue(screen(jobs).contains("This input is already in use."));
        tap(jobs, R.id.buttonTagTypeSelection);
        pickDialogItem(1);
        tapMenu(jobs, R.id.action_save_sensor);
        // Saving anyway keeps the new tag but marks the clash and locks the step.
        assertTrue(screen(jobs).contains("Invalid channel."));
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());
        // Row 1 is the new tag; removing it clears the clash and frees Next.
        tapRow(jobs, R.id.sensorList, 1);
        tapMenu(jobs, R.id.action_remove_sensor);
        clickDialog(DialogAction.POSITIVE);
        assertFalse(screen(jobs).contains("Invalid channel."));
        assertTrue(jobs.findViewById(R.id.buttonNext).isEnabled());

        // the gas meter's sensor type is not one the customer takes
        jobs.setJob(FieldOperation.findByApiId(102));
        // With the activity pointed at the second job, the sensors fragment is shown directly and
        // the looper is drained so its list is drawn before the screen is read.
        jobs.switchFragment(new SensorsListFragment());
        idle();
        assertTrue(screen(jobs).contains("Sensor type not available for this input."));
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());
        tapRow(jobs, R.id.sensorList, 0);
        // Opening the tag asks for a type and offers no Save action.
        assertTrue(screen(jobs).contains("Select sensor type"));
        assertNull(jobs.findViewById(R.id.action_save_sensor));
    }
}
