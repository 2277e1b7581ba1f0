package pt.isa.lynx.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.fragments.job.ListJobFragment;

/** The pending jobs by schedule date, filtered by site name and period, the filter kept for the user. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    @Test
    public void listsByScheduleDateAndKeepsTheFilter() throws Exception {
        // job 102 (Gaivotas) is due before job 101 (Regaleira)
        LynxTestSupport.startApi(data -> data.replace("2024-06-04T14:00:00", "2024-06-02T14:00:00"));
        Activity home = LynxTestSupport.signInAndSync();
        ActivityController<JobsActivity> controller = LynxTestSupport.openJobs(home, R.id.buttonPendingJobs);
        JobsActivity jobs = controller.get();
        assertEquals("Pending jobs", jobs.getSupportActionBar().getTitle());
        assertEquals("[Sample Heating Co - Gaivotas, Example Fuel Co - Regaleira]", rows(jobs).toString());

        // the user leaves the list for another screen and comes back before filtering
        controller.pause().resume();
        shadowOf(jobs).clickMenuItem(R.id.action_sort_jobs);
        ((EditText) LynxTestSupport.dialog().findViewById(R.id.editTextFilterText)).setText("REGA");
        ((RadioGroup) LynxTestSupport.dialog().findViewById(R.id.rgFilterPeriod)).check(ListJobFragment.PeriodFilter.Delayed);
        assertEquals("1 job available", text(LynxTestSupport.dialog().findViewById(R.id.textAvailableJobs)));
        LynxTestSupport.clickDialog(DialogAction.POSITIVE);
        assertEquals("[Example Fuel Co - Regaleira]", rows(jobs).toString());

        // a new list keeps the user's filter and shows it
        ActivityController<JobsActivity> againController = LynxTestSupport.openJobs(home, R.id.buttonPendingJobs);
        JobsActivity again = againController.get();
        assertEquals("[Example Fuel Co - Regaleira]", rows(again).toString());
        assertEquals("REGA,", text(again.findViewById(R.id.textFilter)));
        assertEquals("Delayed", text(again.findViewById(R.id.textFilterPeriod)));

        // the opened job is reloaded when the host recreates the screen from its saved state
        LynxTestSupport.tapJob(again, "Regaleira");
        againController.recreate();
        assertEquals(101, JobsActivity.getJob().getApiId());
    }

    static List<String> rows(Activity jobs) {
        ListView list = jobs.findViewById(R.id.listJobs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.localName)));
        }
        return names;
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
