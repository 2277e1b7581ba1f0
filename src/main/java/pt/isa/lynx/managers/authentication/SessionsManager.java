/*
 * Process-wide holder for the API client, the event bus and session data. Its lazily built
 * singleton configures one OkHttp client, wraps it for Retrofit and builds LynxService with an
 * interceptor that adds the stored token as the Authorization header. The logged user is the
 * username kept in Preferences. Token, password and filter lookups all go through AccountUtils
 * keyed by that name, so the username must be set before they resolve to a new account. Static
 * timeout setters retune the shared client.
 */
package pt.isa.lynx.managers.authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.concurrent.TimeUnit;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.LynxApp;
import pt.isa.lynx.localstorage.models.User;
import pt.isa.lynx.network.mock.MockLynxService;
import pt.isa.lynx.network.services.LynxService;
import pt.isa.lynx.utils.AccountUtils;
import pt.isa.lynx.utils.Preferences;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.UrlConnectionClient;

/**
 * Session Manager to handle Session data.
 */
public final class SessionsManager {
    /**
     * Local storage user used as logged user in the full application.
     */
    public static User LOCAL_STORAGE_LOGGED_USER;
    /**
     * Static and set when the singleton is built; the timeout setters below change it.
     */
    private static OkHttpClient sOkHttpClient;
    private static OkClient sOkClient;
    /**
     * Otto bus that accepts posts from any thread.
     */
    private final Bus sEventBus = new Bus(ThreadEnforcer.ANY);
    private final AuthenticatorManager mAuthenticator;
    /**
     * Built while the singleton is constructed, so LynxApp.getInstance() must already return an
     * instance by then.
     */
    private Preferences preferences = new Preferences(LynxApp.getInstance().getContext());
    private LynxService sService;
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // Read on every request, so a token saved after the service was built is still sent;
            // the value goes into the header as is, with no scheme prefix.
            String authToken = getAuthToken();

            // A null or empty token adds no header, so requests before login go out without one.
            if (authToken != null && !authToken.equals("")) {
                request.addHeader("Authorization",
                        authToken);
            }
        }
    };

    /**
     * Constructor that sets up basic configuration necessary to the communication over the API.
     */
    private SessionsManager() {
        /* HTTP client configuration */
        sOkHttpClient = new OkHttpClient();
        // 40 s to connect but 600 s, ten minutes, for reads and writes.
        sOkHttpClient.setConnectTimeout(40, TimeUnit.SECONDS);
        sOkHttpClient.setReadTimeout(600, TimeUnit.SECONDS);
        sOkHttpClient.setWriteTimeout(600, TimeUnit.SECONDS);
        sOkClient = new OkClient(sOkHttpClient);

        /* API service configuration */
        sService = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(preferences.getApiUrl())
                .setClient(sOkClient)
                .setRequestInterceptor(requestInterceptor)
                .build().create(LynxService.class);

        /** Authenticator configuration **/
        mAuthenticator = new AuthenticatorManager();
    }

    /**
     * Returns the instance of the present class.
     *
     * @return the singleton instance
     */
    public static synchronized SessionsManager getInstance() {
        // The holder class loads on the first call, so the constructor runs once, at the first
        // getInstance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Restores the values the constructor sets; before the singleton exists the client is null and
     * the call does nothing.
     */
    public static synchronized void SetDefaultHttpClientTimeout() {
        if (sOkHttpClient != null) {
            sOkHttpClient.setConnectTimeout(40, TimeUnit.SECONDS);
            sOkHttpClient.setReadTimeout(600, TimeUnit.SECONDS);
            sOkHttpClient.setWriteTimeout(600, TimeUnit.SECONDS);
        }
    }

    /**
     * Applies one value to all three timeouts; for example, 30 gives 30 s to connect, read and
     * write.
     */
    public static synchronized void SetHttpClientTimeout(int numberOfSeconds) {
        if (sOkHttpClient != null) {
            sOkHttpClient.setConnectTimeout(numberOfSeconds, TimeUnit.SECONDS);
            sOkHttpClient.setReadTimeout(numberOfSeconds, TimeUnit.SECONDS);
            sOkHttpClient.setWriteTimeout(numberOfSeconds, TimeUnit.SECONDS);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Blocks copying the singleton.
        throw new CloneNotSupportedException();
    }

    public void setRestAdapter(String url) {
        // Without a shared OkHttp client the adapter falls back to UrlConnectionClient; either way
        // the endpoint changes and the interceptor is kept.
        if (sOkClient == null) {
            sService = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setEndpoint(url)
                    .setClient(new UrlConnectionClient())
                    .setRequestInterceptor(requestInterceptor)
                    .build().create(LynxService.class);
        } else {
            sService = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setEndpoint(url)
                    .setClient(sOkClient)
                    .setRequestInterceptor(requestInterceptor)
                    .build().create(LynxService.class);
        }
    }

    /**
     * Returns the Event Bus for this application.
     *
     * @return Event bus
     */
    public Bus getEventBus() {
        return sEventBus;
    }

    public String getAuthToken() {
        return AccountUtils.getAccountToken(
                LynxApp.getInstance().getContext(),
                "token", getLoggedUser());
    }

    public AuthenticatorManager getAuthenticator() {
        return mAuthenticator;
    }

    /**
     * Returns the configured API service.
     *
     * @return LynxService used to reach the API
     */
    public LynxService getLynxService() {
        // With MOCK_SERVER set, every call returns a new MockLynxService and the built service is
        // not used.
        return BuildConfig.MOCK_SERVER ? new MockLynxService() : sService;
    }

    public boolean isSavedSessionExists(Context context) {
        // Reads the username from new Preferences for the given context; a session counts as saved
        // only when an account with that name exists.
        String username = new Preferences(context).getUsername();

        if (username != null && !username.equals("")) {
            Account account = AccountUtils.getUserAccount(context, username);

            return account != null;
        }

        return false;
    }

    public void logout(Context context, String userName) {
        // Clears all preferences, including the username that getLoggedUser reads, then removes
        // the account.
        preferences.clear();
        AccountUtils.removeAccount(context, userName);
    }

    public void saveAsCurrentSession(Context context, Account account, AccountAuthenticatorResponse response, String userName, String password, String token) {
        // The username is saved first so getLoggedUser and getAuthToken resolve to this account.
        // setAccountData adds the account before setPasswordByUserName could, so it answers the response.
        preferences.setUserName(userName);
        AccountUtils.setAccountData(context, "token", token, userName, password, account, response);
        AccountUtils.setPasswordByUserName(context, userName, password);
    }

    public String getLoggedUser() {
        return preferences.getUsername();
    }

    public Preferences getPreferences() {
        return preferences;
    }

    private void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public void setFilterOptions(Context context, String name, String id) {
        // Filter options are stored per logged user, so they follow whoever is logged in at the
        // time of the call.
        AccountUtils.setFilterOptions(context, getLoggedUser(), name, id);
    }

    public String getTextFilter(Context context) {
        return AccountUtils.getTextFilter(context, getLoggedUser());
    }

    public String getPeriodFilterId(Context context) {
        return AccountUtils.getPeriodFilterId(context, getLoggedUser());
    }

    private static class SingletonHolder {
        private static final SessionsManager INSTANCE = new SessionsManager();
    }
}
