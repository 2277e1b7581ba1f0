package pt.isa.lynx.utils;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import pt.isa.lynx.localstorage.enums.BundleKey;

/**
 * Lynx application
 * Account Utilities
 */
public class AccountUtils {

    public static final String ACCOUNT_TYPE = "token";

    private static final String LOG_TAG = AccountUtils.class.getSimpleName();

    /**
     * Gets an user Account
     *
     * @param context  Application context
     * @param userName username
     */
    public static Account getUserAccount(Context context, String userName) {
        AccountManager manager = AccountManager.get(context);
        // Only accounts of ACCOUNT_TYPE are searched. Names match case-insensitively, so "Bob" and
        // "bob" find the same account, and the first match wins.
        final Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);

        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(userName)) {
                return account;
            }
        }
        // Null means no account of this type has a matching name. A null userName always ends
        // here, because equalsIgnoreCase(null) is false.
        return null;
    }

    /**
     * Removes an Account
     *
     * @param context  Application context
     * @param userName Account userName
     */
    public static void removeAccount(Context context, String userName) {

        AccountManager am = AccountManager.get(context);

        Account account = getUserAccount(context, userName);

        // Nothing happens when no account matches. Removal runs asynchronously with no callback,
        // so the account may still exist when this method returns.
        if (account != null) {
            am.removeAccount(account, null, null);
        }
    }

    /**
     * Updates the Account authentication token
     *
     * @param context   Application context
     * @param authToken authToken
     * @param userName  username
     */
    public static void updateToken(Context context, String authTokenType, String userName, String authToken) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getUserAccount(context, userName);
        if (account != null) {
            accountManager.setAuthToken(account, authTokenType, authToken);
        }
    }

    /**
     * Invalidate the Account authentication token ({@code authToken})
     */
    public static void invalidateAuthToken(Context context, String accountType, String authToken) {
        AccountManager accountManager = AccountManager.get(context);
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    /**
     * Gets the Account authentication token
     *
     * @param context       Application context
     * @param authTokenType authTokenType
     * @param userName      username
     * @return String containing the requested authentication token or null if does not exist
     */
    public static String getAccountToken(Context context, String authTokenType, String userName) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getUserAccount(context, userName);

        if (account == null)
            return null;
        // peekAuthToken reads the cached token without asking the authenticator. It returns null
        // when no token is stored or the token was invalidated.
        return accountManager.peekAuthToken(account, authTokenType);
    }

    /**
     * Creates an Account and Authentication Token
     *
     * @param context   Application context
     * @param authToken authToken
     * @param accountName  username
     * @param accountPassw password
     * @param account
     * @param response
     */
    public static void setAccountData(final Context context, final String authTokenType, final String authToken
            , final String accountName, final String accountPassw, final Account account
            , final AccountAuthenticatorResponse response) {

        AccountManager accountManager = AccountManager.get(context);

        try {
            // addAccountExplicitly returns false when the account already exists. The token below
            // is set in both cases, so an existing account still gets the new token.
            boolean addOk = accountManager.addAccountExplicitly(account, accountPassw, null);

            accountManager.setAuthToken(account, authTokenType, authToken);

            // The authenticator response is answered only for a newly added account.
            if (addOk) {

                if (response != null) {
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);

                    response.onResult(result);
                } else {
                    // Without a response the caller sees only a log entry. Every failure in this
                    // method ends in the catch below and is never rethrown.
                    throw new Exception("Error");
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Gets an Account password
     *
     * @param context  Application context
     * @param userName username
     * @return Account password
     */
    public static String getPasswordByUserName(Context context, String userName) {
        AccountManager am = AccountManager.get(context);

        Account account = getUserAccount(context, userName);

        // An empty string, not null, is returned when no account matches.
        return account != null ? am.getPassword(account) : "";
    }

    /**
     * Sets a new Account password
     *
     * @param context     Application context
     * @param userName    userName
     * @param newPassword new password
     */
    public static boolean setPasswordByUserName(Context context, String userName, String newPassword) {
        AccountManager am = AccountManager.get(context);

        try {
            Account account = getUserAccount(context, userName);

            // An existing account's password is written only when it differs. Otherwise a new
            // ACCOUNT_TYPE account is created under this name.
            if (account != null) {
                final String oldPassword = am.getPassword(account);
                if (oldPassword == null || !oldPassword.equals(newPassword)) {
                    am.setPassword(account, newPassword);
                }
            } else {

                Account newAccount = new Account(userName, ACCOUNT_TYPE);
                am.addAccountExplicitly(newAccount, newPassword, null);
            }

            // True is returned whenever no exception was thrown, whatever addAccountExplicitly
            // reported.
            return true;

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Set Filter Option
     *
     * @param context        Application context
     * @param userName       userName
     * @param filterText     text filter
     * @param filterPeriodId time/period filter id
     */
    public static void setFilterOptions(Context context, String userName, String filterText, String filterPeriodId) {

        // Both values are stored as user data on the account, keyed by BundleKey names. Any
        // exception is only logged, so callers cannot tell whether they were saved.
        try {

            AccountManager accountManager = AccountManager.get(context);
            Account account = getUserAccount(context, userName);

            accountManager.setUserData(account, BundleKey.FILTERTEXT.toString(), filterText);
            accountManager.setUserData(account, BundleKey.FILTERPERIOD.toString(), filterPeriodId);

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Get Filter Option Text Filter
     *
     * @param context  Application context
     * @param userName userName
     * @return String containing the requested text filter option or null if does not exist
     */
    public static String getTextFilter(Context context, String userName) {
        // Stays null when the lookup or the read throws.
        String textFilter = null;

        try {
            AccountManager accountManager = AccountManager.get(context);
            textFilter = accountManager.getUserData(getUserAccount(context, userName), BundleKey.FILTERTEXT.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

        return textFilter;
    }

    /**
     * Get Filter Option Time Filter No
     *
     * @param context  Application context
     * @param userName userName
     * @return String containing the requested time/period filter option or null if does not exist
     */
    public static String getPeriodFilterId(Context context, String userName) {
        String selPeriod = null;

        try {
            AccountManager accountManager = AccountManager.get(context);
            selPeriod = accountManager.getUserData(getUserAccount(context, userName), BundleKey.FILTERPERIOD.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

        return selPeriod;
    }
}
