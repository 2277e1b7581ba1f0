/*
 * Fetches an authentication token through the given AuthenticatorManager as a high-priority job in
 * the auth group. A successful response body is parsed into a Session and posted in an
 * AuthenticationEvent. The call itself is left to mAuth.getAuthToken, which receives an
 * AccountManager built from the application context together with the manager's current account.
 * The job queue runs jobs in the auth group one at a time.
 */
package pt.isa.lynx.network.requests;

import android.accounts.AccountManager;
import android.util.Log;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.managers.authentication.AuthenticatorManager;
import pt.isa.lynx.network.events.AuthenticationEvent;
import pt.isa.lynx.network.models.Session;

import retrofit.client.Response;

public class SessionsRequest extends BaseNetworkJob {

    private static String Tag = "SessionsRequest";
    AuthenticatorManager mAuth;

    public SessionsRequest(AuthenticatorManager auth) {
        super(new Params(PRIORITY_HIGH).requireNetwork().groupBy("auth"));
        mAuth = auth;
    }

    @Override
    public Response doBackgroundJob() throws IOException {
        final AccountManager accountManager = AccountManager.get(LynxApp.getInstance().getContext());
        // Unlike the other requests, this catches no RetrofitError, so anything getAuthToken
        // throws propagates out of this method.
        return mAuth.getAuthToken(accountManager, mAuth.getAccount());
    }

    @Override
    public void onJobPostResult(Response response) {

        // A null response leaves these defaults, so the event carries status 500, failure, no
        // session and no error.
        int statuscode = 500;
        boolean resultSuccess = false;
        Session session = null;
        pt.isa.lynx.network.models.Error error = null;
        if (response != null) {
            // If parsing throws after resultSuccess was set, the event reports failure with a null
            // session and status 500.
            try {
                int status = response.getStatus();
                resultSuccess = isResponseSuccess(response);
                if (resultSuccess) {
                    Gson gson = new Gson();
                    // The whole body is read as a string and mapped onto Session by a fresh Gson
                    // instance.
                    session = gson.fromJson(asString(response), Session.class);
                } else {
                    error = getRequestError(response);
                }
                // the status code is only taken over once the response was fully handled
                statuscode = status;
            } catch (Exception e) {
                Log.d(Tag, e.getStackTrace().toString());
                session = null;
                resultSuccess = false;
            }
        }
        postEvent(new AuthenticationEvent(resultSuccess, statuscode, error, session));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Any throwable is rethrown wrapped in a RuntimeException rather than answered with true
        // or false.
        throw new RuntimeException(throwable);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onPreRunning() {

    }
}
