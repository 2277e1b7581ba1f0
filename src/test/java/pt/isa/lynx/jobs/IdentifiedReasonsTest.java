/*
 * Opens the cancel form of the Regaleira job and checks that the reason dialog offers only Others.
 * It picks that reason and saves it from the menu, then removes it through the row's remove icon
 * and its confirmation.
 */
package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.FieldOperationsIdentifiedReasons;

/** The active CANCEL reasons are offered, the one picked keeps the site's only tank and unit, and can be removed. */
@RunWith(RobolectricTestRunner.class)
public class IdentifiedReasonsTest {

    @Test
    public void picksAndRemovesACancelReason() throws Exception {
        LynxTestSupport.startApi();
        JobsActivity jobs = LynxTestSupport.openJobs(LynxTestSupport.signInAndSync(), R.id.buttonPendingJobs).get();
        LynxTestSupport.tapJob(jobs, "Regaleira");
        // Start moves the job to the go/no-go step, whose cancel button opens the cancel form with
        // its reason button.
        jobs.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        jobs.findViewById(R.id.buttonCancelGoOrNoGo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        jobs.findViewById(R.id.buttonReason).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[Others]", Arrays.toString(LynxTestSupport.dialog().getItems().toArray()));
        LynxTestSupport.pickDialogItem(0);
        // Choosing the reason fills the measuring point with the site's tank without the user
        // picking it.
        assertEquals("Tank 1000 L", ListJobsTest.text(jobs.findViewById(R.id.buttonMPointSelection)));
        shadowOf(jobs).clickMenuItem(R.id.action_save_identified_reason);
        shadowOf(Looper.getMainLooper()).idle();
        // first() takes the one saved row, which links the reason code and the site's unit.
        FieldOperationsIdentifiedReasons saved = FieldOperationsIdentifiedReasons.first(FieldOperationsIdentifiedReasons.class);
        assertEquals("OTHERS", saved.getFieldOperationReason().getCode());
        assertEquals("861785002058695", saved.getUnit().getHardwareId());

        ListView list = jobs.findViewById(R.id.reasonsList);
        // Builds row 0 from the adapter rather than from the ListView's children, then taps its
        // remove icon.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageRemoveReason).performClick();
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);
        assertEquals(0, FieldOperationsIdentifiedReasons.count(FieldOperationsIdentifiedReasons.class));
        // With no reasons left, the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
    }
}
