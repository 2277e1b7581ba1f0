/*
 * Signs in, registers this test on the session's event bus and restarts the API from the same
 * data, so the old token is unknown. A user request then gets a 401, a session POST and a retry,
 * and its event arrives on the main thread with a new token stored. A second restart with a
 * changed password makes the refresh fail, so the account is removed, the logged user is cleared
 * and LoginActivity starts without a further event.
 */
package pt.isa.lynx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import lynxapi.LynxApiServer;
import pt.isa.lynx.LynxApp;
import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetUserEvent;
import pt.isa.lynx.network.requests.GetUserMeRequest;

/**
 * BaseNetworkJob on a 401 of a later call: the API restarted (its tokens are gone), so the token is refreshed
 * with the stored password and the call reruns, its event reaching subscribers on the main thread as a first
 * answer does; once the password changed on the server, the refresh is refused: the account goes and login opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    /**
     * Holds each GetUserEvent, or a marker string if one arrived on another thread, so the
     * assertions can tell which thread delivered it.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * Otto calls this for each posted GetUserEvent once the test is registered on the bus.
     */
    @Subscribe
    public void onEvent(GetUserEvent event) {
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off the main thread");
    }

    @Test
    public void refreshesTheTokenAndRerunsThenRefusedRefreshOpensLogin() throws Exception {
        LynxApiServer api = LynxTestSupport.startApi();
        LynxTestSupport.signIn("tech@example.com", "lynx123");
        AccountManager am = AccountManager.get(LynxTestSupport.context());
        String oldToken = am.peekAuthToken(am.getAccountsByType("token")[0], "token");
        SessionsManager.getInstance().getEventBus().register(this);

        // Reads the whole resource, since the \A delimiter matches only at the start of input and
        // next() therefore returns everything.
        String data = new Scanner(getClass().getResourceAsStream("/lynx-api-data.json"), "UTF-8").useDelimiter("\\A").next();
        // Same data on a new server, so the token issued before is no longer known and the next
        // authenticated call is refused.
        api = restart(api, data);
        LynxApp.getJobManager().addJob(new GetUserMeRequest());
        LynxTestSupport.waitUntil(() -> !heard.isEmpty(), 20000);
        assertTrue(heard.get(0) instanceof GetUserEvent);
        assertEquals("tech@example.com", ((GetUserEvent) heard.get(0)).getResult().getEmail());
        assertNotEquals(oldToken, am.peekAuthToken(am.getAccountsByType("token")[0], "token"));
        // The regexes strip any bracketed part and anything after a pipe from each log line,
        // leaving the method, path and status to compare.
        assertEquals(List.of("GET /api/v5/users/me -> 401", "POST /api/v5/sessions -> 200", "GET /api/v5/users/me -> 200"),
                api.getLog().stream().map(l -> l.replaceAll(" \\[.*\\]", "").replaceAll(" \\|.*", "")).toList());

        // Changing the password in the data makes the refresh, which uses the password stored on
        // the account, fail.
        api = restart(api, data.replace("\"lynx123\",\"name\":\"Ana", "\"changed\",\"name\":\"Ana"));
        LynxApp.getJobManager().addJob(new GetUserMeRequest());
        Application app = (Application) LynxTestSupport.context();
        LynxTestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, am.getAccountsByType("token").length);
        assertEquals("", SessionsManager.getInstance().getLoggedUser());
        // Still one event, because the refused refresh posts nothing.
        assertEquals(1, heard.size());
        // The login started by the failed refresh must stay open, since no account remains to
        // forward from.
        assertFalse(Robolectric.buildActivity(LoginActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Starts the new server on the old port, so the app's base URL still points to it.
     */
    private static LynxApiServer restart(LynxApiServer api, String data) throws Exception {
        int port = URI.create(api.getBaseUrl()).getPort();
        api.stop();
        LynxApiServer again = new LynxApiServer();
        again.start(port, new StringReader(data));
        return again;
    }
}
