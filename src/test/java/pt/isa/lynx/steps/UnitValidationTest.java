/*
 * Drives one JobsActivity through unit validation against a local API server: a new unit validated
 * online, a maintenance job whose validation times out, an offline skip, then closing that job.
 * Every step runs on the same activity and local database, so their order matters. The second job
 * is swapped in with setJob and switchFragment after the first unit is marked faulty. The offline
 * state set for the skip stays in force for the photo and reason steps. Main-looper time is
 * advanced by hand, since the validation's waits run on Robolectric's clock.
 */
package pt.isa.lynx.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.isa.lynx.LynxTestSupport.*;
import static pt.isa.lynx.steps.Steps.*;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import lynxapi.LynxApiServer;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.step4.SetupUnitsListFragment;
import pt.isa.lynx.localstorage.enums.FieldOperationStatusEnum;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.models.FaultyEquipment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.localstorage.models.Unit;

/**
 * "Validate online" on a logger whose memory is damaged (marked
 * faulty), on one that never reports (its 5 minutes pass on Robolectric's clock), then skipped while
 * offline; the maintenance then closes only with its photos and a CLOSE reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnitValidationTest {

    @Test
    public void validatesOnlineSkipsAndClosesTheMaintenance() throws Exception {
        LynxApiServer api = startApi();
        // The controller is kept so the activity can be paused and resumed once the photo screen
        // is finished.
        ActivityController<JobsActivity> controller = proceed(signInAndSync(), "Regaleira");
        JobsActivity jobs = controller.get();
        // Three Next taps lead from the job's first screen to the unit setup list, which the
        // assertion below confirms.
        for (int i = 0; i < 3; i++) {
            tap(jobs, R.id.buttonNext);
        }
        assertTrue(screen(jobs).contains("New unit: send the setup SMS."));
        tapRow(jobs, R.id.listSetupUnits, 0);
        validateOnline(jobs);
        // The validation answers on another thread, so the screen is polled until the result
        // shows.
        waitUntil(() -> screen(jobs).contains("Damaged"), 10000);
        String shown = screen(jobs);
        assertTrue(shown, shown.contains("3.60 V") && shown.contains("iLogger") && shown.contains("64.0"));
        // The activation must have reached the server and got 201 before the values were judged
        // faulty.
        assertTrue(api.getLog().stream().anyMatch(l -> l.startsWith("POST /api/v5/units/861785002058695/unittypes/5/activate") && l.contains("-> 201")));
        assertEquals("861785002058695", FaultyEquipment.first(FaultyEquipment.class).getHardwareId());
        // A faulty unit keeps Next disabled, so the job cannot move on.
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());
        tap(jobs, R.id.buttonBack);
        assertTrue(screen(jobs).contains("The unit reported invalid values."));

        // the maintenance job's logger never reports after its activation
        jobs.setJob(FieldOperation.findByApiId(102));
        // The fragment is replaced so the list loads the units of job 102.
        jobs.switchFragment(new SetupUnitsListFragment());
        idle();
        tapRow(jobs, R.id.listSetupUnits, 0);
        validateOnline(jobs);
        // The first 404 for lastValues shows that polling has started.
        waitUntil(() -> polls(api) == 1, 10000);
        assertTrue(screen(jobs).contains("Validating with the server"));
        // 15 s at a time until the first "no messages" answer is handled (the next poll goes out), then the rest
        for (int i = 0; i < 15 && polls(api) < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Thread.sleep(100);
        }
        // With polling under way, five minutes of looper time push the validation past its limit,
        // which raises the no-messages dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        awaitDialog("No messages from the unit were found.");
        clickDialog(DialogAction.POSITIVE);
        assertFalse(jobs.findViewById(R.id.buttonNext).isEnabled());

        // offline, the validation can be skipped
        shadowOf((ConnectivityManager) jobs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(jobs, R.id.buttonValidateOnline);
        assertTrue(dialogText().contains("Skip the online validation?"));
        clickDialog(DialogAction.POSITIVE);
        assertTrue(Unit.find(Unit.class, "hardware_id = ?", "861785002058700").get(0).isSkipValidation());

        assertTrue(screen(jobs).contains("Add reason"));
        // Both photo rows are saved off the main thread, hence the wait for a count of 2.
        tapMenu(jobs, R.id.action_camera);
        Activity photos = next(jobs);
        takePhoto(photos);
        tapMenu(photos, R.id.action_take_photo);
        takePhoto(photos);
        waitUntil(() -> Photo.count(Photo.class) == 2, 10000);
        photos.finish();
        controller.pause().resume();
        tap(jobs, R.id.buttonNext);
        // Photos alone are not enough: finishing without a reason is refused.
        assertTrue(dialogText().contains("Add at least one reason before finishing."));
        clickDialog(DialogAction.POSITIVE);
        tap(jobs, R.id.buttonAddMalfunction);
        pickDialogItem(0);
        tapMenu(jobs, R.id.action_save_identified_reason);
        assertTrue(screen(jobs).contains("Low GSM signal"));
        tap(jobs, R.id.buttonNext);
        clickDialog(DialogAction.POSITIVE);
        FieldOperation job = FieldOperation.findByApiId(102);
        assertEquals(JobState.CLOSED, job.getState());
        assertEquals("LOW_GSM_SIGNAL", job.getFieldOperationsIdentifiedReasonsForStatus(FieldOperationStatusEnum.CLOSE).get(0).getFieldOperationReason().getCode());
    }

    /** The "no messages" answers the stand-in gave to the second job's logger. */
    private static long polls(LynxApiServer api) {
        // Only 404 answers for the second job's logger count, so the first job's requests never
        // affect the loop.
        return api.getLog().stream().filter(l -> l.contains("861785002058700/unittypes/5/lastValues") && l.contains("-> 404")).count();
    }
}
