/*
 * Checks three rules of the sync chain with enlarged server data: 23 copies of the first job, ids
 * 201 to 223, join the two jobs already there, making 25. The first sync must page through the
 * jobs endpoint and mark every job synced. The server is then restarted on the same port with job
 * 201 rescheduled, while that job is marked started locally. The second sync must keep its local
 * row, take the new schedule and skip the unchanged type downloads.
 */
package pt.isa.lynx.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Preferences;

/**
 * What the chain rests on: /fieldoperations/me is paged to the end; a started job keeps its local row and takes the
 * new schedule; an unchanged hierarchy is not downloaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChainRulesTest {

    @Test
    public void pagesEveryJobKeepsStartedOnesAndSkipsTheUnchangedHierarchy() throws Exception {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/lynx-api-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray jobs = data.getAsJsonArray("fieldOperations");
        JsonObject job201 = null;
        for (int id = 201; id <= 223; id++) {
            // deepCopy keeps each added job separate, so changing job201 later changes only that
            // entry in the data.
            JsonObject job = jobs.get(0).getAsJsonObject().deepCopy();
            job.addProperty("id", id);
            jobs.add(job);
            // job201 keeps the first copy made, the one with id 201.
            job201 = job201 == null ? job : job201;
        }
        LynxApiServer api = new LynxApiServer();
        api.start(0, new StringReader(data.toString()));
        new Preferences(LynxTestSupport.context()).setApiUrl(api.getBaseUrl());
        SessionsManager.getInstance().setRestAdapter(api.getBaseUrl());

        Activity sync = ManualSyncTest.syncFrom(LynxTestSupport.signIn("tech@example.com", "lynx123"));
        assertTrue(ManualSyncTest.log(sync), ManualSyncTest.log(sync).contains("25 new jobs."));
        assertEquals(25, FieldOperation.count(FieldOperation.class));
        // 25 jobs at a page size of 20 need a second page, and this request shows paging went on.
        assertTrue(api.getLog().stream().anyMatch(l -> l.contains("/fieldoperations/me?page=2&page_size=20")));
        assertTrue(api.getLog().stream().anyMatch(l -> l.contains("field operations [101,102,201,") && l.contains(",223] marked synced")));

        FieldOperation started = FieldOperation.findByApiId(201);
        started.setStarted(true); // as Go/No-Go's Proceed does
        started.save();
        job201.addProperty("dateSchedule", "2024-07-01T09:00:00"); // rescheduled by the office
        int port = new URL(api.getBaseUrl()).getPort();
        // Restarting on the same port keeps the saved API URL valid while serving the rewritten
        // data. The log size taken after the start marks where the second sync's requests begin.
        api.stop();
        api.start(port, new StringReader(data.toString()));
        int asked = api.getLog().size();
        sync = ManualSyncTest.syncFrom(LynxTestSupport.next(sync));
        assertTrue(ManualSyncTest.log(sync), ManualSyncTest.log(sync).contains("Unit type hierarchy: no changes."));
        assertTrue(api.getLog().subList(asked, api.getLog().size()).stream().noneMatch(l -> l.contains("/unittypes/hierarchy?")
                || l.contains("/sensortypes") || l.contains("/tagtypes") || l.contains("/devicetypes")));
        assertEquals(25, FieldOperation.count(FieldOperation.class));
        FieldOperation kept = FieldOperation.findByApiId(201);
        // The same local id shows the started job's row was updated in place, not replaced.
        assertEquals(started.getId(), kept.getId());
        assertEquals("2024-07-01T09:00:00", kept.getDateSchedule());
    }
}
