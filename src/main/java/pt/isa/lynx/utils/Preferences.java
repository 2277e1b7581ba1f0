/*
 * Keeps one private SharedPreferences file holding the user name, auto-sync settings, SMS length
 * limit, theme and API base address, and reads each with a fallback default. Every setter writes
 * through the one editor made in the constructor and commits at once, synchronously, so the value
 * is on disk when the setter returns. clear wipes everything except the API address, while
 * clearAll drops that too.
 */
package pt.isa.lynx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import pt.isa.lynx.activities.BaseActivity;

public class Preferences {
    private static final String LOG_TAG = Preferences.class.getSimpleName();
    private static final String FILE_NAME = "Preferences";
    public static final String DEFAULT_USERNAME = "";
    private static final String AUTO_SYNC_KEY = "auto_sync";
    private static final String WIFI_ONLY_KEY = "wifi_only";
    private static final String SYNC_WITH_ERROR_KEY = "sync_with_error";
    private static final String USERNAME_KEY = "username";
    private static final String THEME_KEY = "theme";
    private static final String SMS_MAX_LENGTH_KEY = "sms_max_length";
    private static final String API_URL_KEY = "api_url";
    private static final int SMS_MAX_LENGTH_DEFAULT = 160;
    /**
     * Computed once, when the class loads, from BaseActivity; getTheme returns it until a theme
     * has been stored.
     */
    private static final int THEME_KEY_DEFAULT = BaseActivity.getThemeLynxLight();
    /**
     * Returned by getAutoSyncPeriod until setAutoSyncPeriod stores a value.
     */
    private static final int AUTO_SYNC_HOUR_DEFAULT = 1;

    private static final boolean WIFI_ONLY_DEFAULT = true;
    private static final boolean SYNC_WITH_ERROR_DEFAULT  = false;

    private final SharedPreferences sharedPreferences;
    /**
     * Shared by every setter; since each put is followed by commit, no edit is left pending
     * between calls.
     */
    private final SharedPreferences.Editor editor;


    public Preferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }

    public String getUsername() {
        return this.sharedPreferences.getString(USERNAME_KEY, DEFAULT_USERNAME);
    }

    public void setUserName(String username) {
        this.editor.putString(USERNAME_KEY, username);
        this.editor.commit();
    }

    public int getAutoSyncPeriod() {
        return this.sharedPreferences.getInt(AUTO_SYNC_KEY, AUTO_SYNC_HOUR_DEFAULT);
    }

    public void setAutoSyncPeriod(int hour) {
        this.editor.putInt(AUTO_SYNC_KEY, hour);
        this.editor.commit();
    }

    public int getSmsMaxLength() {
        return this.sharedPreferences.getInt(SMS_MAX_LENGTH_KEY, SMS_MAX_LENGTH_DEFAULT);
    }

    public void setSmsMaxLength(int maxLength) {
        this.editor.putInt(SMS_MAX_LENGTH_KEY, maxLength);
        this.editor.commit();
    }

    public boolean getAutoSyncWifiOnly() {
        return this.sharedPreferences.getBoolean(WIFI_ONLY_KEY, WIFI_ONLY_DEFAULT);
    }

    public void setAutoSyncWifiOnly(boolean wifiOnly) {
        this.editor.putBoolean(WIFI_ONLY_KEY, wifiOnly);
        this.editor.commit();
    }

    /**
     * Gives false until setSyncWithError has stored a value.
     */
    public boolean isSyncWithError() {        return this.sharedPreferences.getBoolean(SYNC_WITH_ERROR_KEY, SYNC_WITH_ERROR_DEFAULT);
    }

    public void setSyncWithError(boolean syncWithError) {        this.editor.putBoolean(SYNC_WITH_ERROR_KEY, syncWithError);
        this.editor.commit();

    }

    public int getTheme() {
        return this.sharedPreferences.getInt(THEME_KEY, THEME_KEY_DEFAULT);
    }

    /**
     * Stores the theme id itself rather than a light/dark flag, so getTheme can return it
     * directly.
     */
    public void setThemeLight() {
        this.editor.putInt(THEME_KEY, BaseActivity.getThemeLynxLight());
        this.editor.commit();
    }
    public void setThemeDark() {
        this.editor.putInt(THEME_KEY, BaseActivity.getThemeLynxDark());
        this.editor.commit();
    }

    public void clearAll() {
        this.editor.clear();
        this.editor.commit();
    }

    /**
     * The address is read before the wipe and written back after it; in any other order the stored
     * API address would be lost and the built-in default used. This costs two commits.
     */
    public void clear() {
        String url = getApiUrl();

        this.editor.clear();
        this.editor.commit();

        setApiUrl(url);
    }


    public String getApiUrl() {
        // When no address is stored, including after clearAll, the built-in default is returned.
        return this.sharedPreferences.getString(API_URL_KEY, "https://api.backend.example/api/v5");
    }

    public void setApiUrl(String apiUrl) {
        this.editor.putString(API_URL_KEY, apiUrl);
        this.editor.commit();
    }

}
