/*
 * Drives the cancel path of a pending job from the go/no-go step. After each requirement is met it
 * clicks Cancel and checks the dialog text for the next missing one: first a photo, then a reason,
 * then observations. Once all are present and the site's units are marked faulty, confirming must
 * leave the job CANCELED and unsynced, with no faulty-equipment rows, and return to the Homepage.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.enums.EquipmentType;
import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.FaultyEquipment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.localstorage.models.Unit;

/**
 * Cancel from go/no-go needs a photo, a CANCEL reason and, for OTHERS, a text; each missing one says so.
 * Faulty units still on the site are not noted as missing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancelJobTest {

    @Test
    public void cancelNeedsPhotoReasonAndText() throws Exception {
        LynxTestSupport.startApi();
        ActivityController<JobsActivity> controller = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs);
        JobsActivity jobs = controller.get();
        LynxTestSupport.tapJob(jobs, "Gaivotas");
        jobs.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        jobs.findViewById(R.id.buttonCancelGoOrNoGo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no photo, the dialog shows the quantity string for a minimum of one photo.
        assertEquals(jobs.getResources().getQuantityString(R.plurals.cancel_job_error_min_photos, 1, 1), cancel(jobs));
        shadowOf(jobs).clickMenuItem(R.id.action_camera);
        // The camera menu item starts a photo screen, and takePhoto() answers its camera intent
        // with a JPEG. The Photo row is saved off the main thread, hence the wait for one row.
        Activity photos = LynxTestSupport.next(jobs);
        LynxTestSupport.takePhoto(photos);
        LynxTestSupport.waitUntil(() -> Photo.count(Photo.class) == 1, 10000);
        // Pausing and resuming the jobs screen plays the return from the photo screen once the
        // photo is saved.
        controller.pause().resume();

        assertEquals(jobs.getString(R.string.cancel_job_error_missing_malfunction), cancel(jobs));
        jobs.findViewById(R.id.buttonReason).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the first reason offered; the next check expects observations text to be required
        // for it.
        LynxTestSupport.pickDialogItem(0);
        shadowOf(jobs).clickMenuItem(R.id.action_save_identified_reason);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(jobs.getString(R.string.cancel_job_error_missing_observations), cancel(jobs));
        ((EditText) jobs.findViewById(R.id.textBoxObs)).setText("Gate locked");
        // the site has two units, both marked faulty and both still there: none is noted as not found
        Unit moved = Unit.find(Unit.class, "hardware_id = ?", "861785002058695").get(0);
        moved.setSite(JobsActivity.getJob().getSite());
        moved.save();
        for (Unit unit : JobsActivity.getJob().getSite().getUnits()) {
            FaultyEquipment.markEquipmentCandidateAsFaulty(unit.getHardwareId(), unit.getReferenceERP(), EquipmentType.UNIT, JobsActivity.getJob());
        }
        // All checks now pass, so Cancel shows a confirmation instead of an error, and its
        // positive button cancels the job.
        cancel(jobs);
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);

        FieldOperation job = FieldOperation.findByApiId(102);
        assertEquals(JobState.CANCELED, job.getState());
        assertEquals(SyncState.NOT_SYNCED, job.getSyncState());
        // The typed text comes first, then a blank line, before whatever else the app adds.
        assertTrue(job.getObservations(), job.getObservations().startsWith("Gate locked\n\n"));
        assertEquals(0, FaultyEquipment.count(FaultyEquipment.class));
        assertTrue(LynxTestSupport.next(jobs) instanceof HomepageActivity);
    }

    /** Clicks Cancel; returns the message shown. */
    private static String cancel(JobsActivity jobs) {
        jobs.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the latest dialog, so each click must open a new one for the text to belong to it.
        return LynxTestSupport.dialog().getContentView().getText().toString();
    }
}
