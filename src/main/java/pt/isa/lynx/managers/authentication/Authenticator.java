package pt.isa.lynx.managers.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;

import retrofit.client.Response;

/**
 * Authenticator interface to define how a type of authentication will be made in the current type of authentication.
 */
public interface Authenticator {
    /**
     * Logs in.
     *
     * @param account  - account to log in with
     * @param password - password provided
     */
    public void login(Account account, String password);

    /**
     * Logout
     */
    public void logout(Account account);

    /**
     * Retrieves Authentication Token
     *
     * @param am      - AccountManager manager
     * @param account - Selected Account
     * @return Response - session response holding the authentication token
     */
    public Response getAuthToken(AccountManager am, Account account);
}
