/*
 * Base for jobs that call the server and report the outcome as an event on the sessions event bus.
 * Each subclass makes its call in doBackgroundJob. Its onJobPostResult then checks the response
 * with isResponseSuccess and passes the built event to postEvent. isResponseSuccess records in a
 * shared flag whether the server answered 401. When that flag is set, postEvent does not post: it
 * refreshes the auth token on a new thread and runs the call again. If the refresh is rejected,
 * the user is logged out and the login screen opens.
 */
package pt.isa.lynx.network.requests;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.BaseEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.Session;
import pt.isa.lynx.network.models.ValidationFailure;
import pt.isa.lynx.utils.AccountUtils;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public abstract class BaseNetworkJob extends BaseBackGroundJob<Response> {

    /**
     * False only after the latest isResponseSuccess call saw a 401. Every isResponseSuccess call
     * first resets it to true, so any later non-401 response clears it.
     */
    private boolean mCanPostJobResult = true;

    public BaseNetworkJob(Params params) {
        super(params);
    }

    @Override
    public boolean canPostResult() {
        return mCanPostJobResult;
    }

    @Override
    public void postEvent(final BaseEvent event) {

        // Relies on isResponseSuccess having been called for the response this event describes.
        // Without that call the flag keeps whatever value it last had.
        if (!canPostResult()) {
            repeatRequest(event);
        } else
            SessionsManager.getInstance().getEventBus().post(event);
    }

    /**
     * Returns false when no user is logged in and the event was posted unchanged, and true when a
     * refresh thread was started. The rerun's outcome arrives later, from that thread.
     */
    private boolean repeatRequest(final BaseEvent event) {
        final String loggedUser= SessionsManager.getInstance().getLoggedUser();


        // With no logged-in user there is no account to refresh, so the 401 event is delivered as
        // it is.
        if(loggedUser.isEmpty()) {
            SessionsManager.getInstance().getEventBus().post(event);
            return false;
        }

        // need to refresh token and repost the request in background
        AccountUtils.invalidateAuthToken(LynxApp.getInstance().getContext(),
                "token",
                SessionsManager.getInstance().getAuthToken());

        // The token refresh and the rerun both make blocking network calls, so they run on a
        // separate thread. They return to the main looper only to deliver the rerun's result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountManager am = AccountManager.get(LynxApp.getInstance().getContext());
                Account account = AccountUtils.getUserAccount(LynxApp.getInstance().getContext(), loggedUser);
                Response refreshTokenResponse = SessionsManager.getInstance().getAuthenticator().getAuthToken(am, account);

                // This call resets the shared flag too. A 401 from the token request itself
                // returns false here and ends in the logout branch.
                if (isResponseSuccess(refreshTokenResponse)) {
                    // The refresh body is parsed as a Session, and its token is stored for the
                    // same account before doBackgroundJob runs again.
                    Session session = new Gson().fromJson(asString(refreshTokenResponse), Session.class);

                    AccountUtils.updateToken(LynxApp.getInstance().getContext(), "token",
                            loggedUser, session.getToken());

                    // The rerun goes through onJobPostResult and postEvent again on the main
                    // thread, so its event is handled like a first attempt.
                    try{
                        // If the rerun also gets a 401, isResponseSuccess inside onJobPostResult
                        // sets the flag again, and postEvent starts another refresh.
                        final Response finalResponse = doBackgroundJob();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onJobPostResult(finalResponse);
                            }
                        });
                    }
                    catch (IOException e){
                        // If the rerun throws IOException, the original 401 event is posted, from
                        // this background thread.
                        SessionsManager.getInstance().getEventBus().post(event);
                        e.printStackTrace();
                    }
                } else {

                    // The refresh was rejected, so the session (saved username and account) is
                    // ended and the login screen is opened.
                    SessionsManager.getInstance().logout(LynxApp.getInstance().getContext(), loggedUser);

                    Intent intent = new Intent(LynxApp.getInstance().getContext(), LoginActivity.class);
                    // NEW_TASK lets startActivity work from a context that is not an activity.
                    // CLEAR_TOP finishes any activities above an existing login screen in the
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LynxApp.getInstance().getContext().startActivity(intent);
                }
            }
        }).start();

        return true;
    }

    /**
     * True only for a 2xx status, and false for null. As a side effect it arms the retry in
     * postEvent. For example, status 401 returns false and sets the flag false, while 404 returns
     * false and leaves the flag true. A null response leaves the flag true.
     */
    protected boolean isResponseSuccess(Response response) {
        mCanPostJobResult = true;

        if (response == null) {
            return false;
        }

        if (response.getStatus() == 401)
            mCanPostJobResult = false;

        if (response.getStatus() >= 200 && response.getStatus() < 300)
            return true;

        return false;
    }

    /**
     * Tries three steps in turn: the full Error shape, then the simplified shape, then a fixed
     * internal-server error with an empty trace. Any exception moves to the next step. That
     * includes a null response or a body that is not a TypedByteArray.
     */
    protected Error getRequestError(Response response) {
        Error error;

        try {
            error = new Gson().fromJson(asString(response), Error.class);
        } catch (Exception e) {
            // Try Simple Error
            try {
                Error.ErrorSimplified simpleError = new Gson().fromJson(asString(response), Error.ErrorSimplified.class);

                error = new Error(simpleError.getMessage(), simpleError.getTrace());
                if (simpleError.getValidationErrors() != null) {
                    List<ValidationFailure> valList = new ArrayList<>();
                    for (ValidationFailure.ValidationFailureSimplified err : simpleError.getValidationErrors()) {
                        // A simplified failure carries only a property name and a message, so the
                        // third ValidationFailure argument is null.
                        valList.add(new ValidationFailure(err.getPropertyName(), err.getErrorMessage(), null));
                    }
                    error.setValidationErrors(valList.toArray(new ValidationFailure[valList.size()]));
                }

            } catch (Exception e2) {
                // Try Internal Error with empty string
                error = new Error("internalserver error", "");
            }
        }
        return error;
    }

    protected String asString(Response response) {
        // The body must be a TypedByteArray, otherwise the cast throws ClassCastException. The
        // bytes are decoded with the platform default charset.
        return new String(((TypedByteArray) response.getBody()).getBytes());
    }

    @Override
    public void onAdded() {
        //Do nothing
    }

    @Override
    public void onPreRunning() {
        //Do nothing
    }

    /**
     * Subclasses override this. repeatRequest also calls it directly on its own thread to rerun
     * the request.
     */
    @Override
    public Response doBackgroundJob() throws IOException {
        return null;
    }

    @Override
    public void onJobPostResult(Response response) {
        //Do nothing
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // By default, a throwable never reruns the job.
        return false;
    }
}
