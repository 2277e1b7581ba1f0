/*
 * Authenticator that opens API sessions from an account name and password. login stores the
 * account and the typed password, raises mSigning and enqueues a SessionsRequest on the app job
 * manager. getAuthToken posts a Login to LynxService's session call, using the stored password
 * while mSigning is set and otherwise reading the saved one from the account store. logout removes
 * the account of the user that SessionsManager reports as logged in.
 */
package pt.isa.lynx.managers.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.network.models.Login;
import pt.isa.lynx.network.requests.SessionsRequest;
import pt.isa.lynx.network.services.LynxService;
import pt.isa.lynx.utils.AccountUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthenticatorManager implements Authenticator {
    private String mPassword;
    private boolean mSigning;
    private Account mAccount;

    public Account getAccount() {
        return mAccount;
    }

    @Override
    public void login(Account account, String password) {
        mAccount = account;
        mPassword = password;
        mSigning = true;
        LynxApp.getJobManager().addJob(new SessionsRequest(this));
    }

    @Override
    public void logout(Account account) {
        AccountUtils.removeAccount(LynxApp.getInstance().getContext(),
                SessionsManager.getInstance().getLoggedUser());
    }

    @Override
    public Response getAuthToken(AccountManager am, Account account) {
        if (account != null && am != null) {
            LynxService lynxService = SessionsManager.getInstance().getLynxService();

            if (!mSigning) {
                mPassword = AccountUtils.getPasswordByUserName(
                        LynxApp.getInstance().getContext(), account.name);
            }

            try {
                return lynxService.session(new Login(account.name, mPassword));
            } catch (RetrofitError error) {
                // For HTTP errors the error's response is returned so the caller can check its
                // status; it may be null when no response arrived.
                return error.getResponse();
            }
        }
        return null;
    }
}
