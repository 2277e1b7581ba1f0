/*
 * Android account authenticator that answers AccountManager requests for the app's accounts.
 * Adding an account opens LoginActivity, while confirming credentials and editing properties
 * return intents built from the action constants. getAuthToken returns a cached token when
 * AccountManager has one. Otherwise it asks SessionsManager's AuthenticatorManager to open a
 * session, parses the JSON body with Gson into a Session and saves the token as the current
 * session through SessionsManager. Failures come back as an error bundle when a response arrived,
 * or as a NetworkErrorException when none did.
 */
package pt.isa.lynx.managers.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.network.models.Session;
import pt.isa.lynx.utils.AccountUtils;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class LynxAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Extra key under which confirmCredentials passes the account.
     */
    public static final String EXTRA_ACCOUNT = "pt.isa.lynx.intent.extra.ACCOUNT";
    public static final String ACTION_CONFIRM_CREDENTIALS = "pt.isa.lynx.intent.action.CONFIRM_CREDENTIALS";
    public static final String ACTION_EDIT_ACCOUNT_PROPERTIES = "pt.isa.lynx.intent.action.EDIT_ACCOUNT_PROPERTIES";

    private final AccountManager mAccountManager;
    private final Context mContext;

    /**
     * Shared by confirmCredentials and editProperties: each clears it and returns the same object,
     * so a caller holding an earlier result sees it replaced.
     */
    private Bundle mExtras = new Bundle();

    public LynxAccountAuthenticator(Context context) {
        super(context);
        mAccountManager = AccountManager.get(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] strings, Bundle options) throws NetworkErrorException {
        Bundle returnBundle = new Bundle();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setAction("pt.isa.lynx.activities.LoginActivity");
        // The caller's response and the requested token type travel on the intent for
        // LoginActivity.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);
        intent.putExtra("AuthTokenType", authTokenType);
        // Returning KEY_INTENT instead of an account tells AccountManager to start that activity.
        returnBundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return returnBundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(ACTION_CONFIRM_CREDENTIALS)
                .putExtra(EXTRA_ACCOUNT, account)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse)
                .putExtras(options);

        // Cleared first so that entries from an earlier call do not carry into this result.
        mExtras.clear();
        mExtras.putParcelable(AccountManager.KEY_INTENT, intent);
        return mExtras;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s2, Bundle bundle) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        String authToken;
        AccountManager am = AccountManager.get(mContext);

        // Look for a cached token first
        authToken = am.peekAuthToken(account, authTokenType);

        // Name and type are set before any branch, so success and error bundles both carry them.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        // The account type reported back is the type of the account the token belongs to.
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);

        // Just return the token, user is authenticated already
        if (authToken != null) {
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // No cached token: open a new session with the API
        Response r = SessionsManager.getInstance().getAuthenticator()
                .getAuthToken(am, account);

        // A missing response or body means there is no usable reply, for example a network failure
        // where RetrofitError has no response; it is reported to AccountManager as a network
        // error.
        if (r == null || r.getBody() == null) {
            throw new NetworkErrorException("No response while opening a session");
        }

        // Any status outside 200–299, such as 401, becomes a bad-authentication error bundle
        // rather than an exception.
        if (r.getStatus() < 200 || r.getStatus() >= 300) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Session request failed");
            return result;
        }

        // The body must be a TypedByteArray or the cast throws; its bytes are decoded with the
        // platform default charset before Gson maps them to Session.
        Session data = new Gson().fromJson(new String(((TypedByteArray) r.getBody()).getBytes()), Session.class);

        // Gson returns null for an empty body, so a null Session and a missing token are both
        // reported as bad authentication.
        if (data == null || data.getToken() == null) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Session response carried no token");
            return result;
        }

        result.putString(AccountManager.KEY_AUTHTOKEN, data.getToken());

        // Setup current session
        String password = AccountUtils.getPasswordByUserName(LynxApp.getInstance().getContext(), account.name);
        // The password is read back from the account store, not taken from the login in progress,
        // and is saved with the new token as the current session.
        SessionsManager.getInstance().saveAsCurrentSession(
                mContext,
                account,
                accountAuthenticatorResponse, account.name,
                password,
                data.getToken());

        return result;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        final Bundle result = new Bundle();
        // Account removal is never refused.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        mExtras.clear();
        mExtras.putParcelable(AccountManager.KEY_INTENT, new Intent(ACTION_EDIT_ACCOUNT_PROPERTIES));
        return mExtras;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        return null;
    }
}
