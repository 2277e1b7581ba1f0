/*
 * Turns API error events into log and dialog text, converts dates, GPS coordinates and phone
 * numbers, schedules the sync alarm, writes report files for support e-mail, sizes list views,
 * picks themed icons, maps server codes to localised labels, and checks local rules for channels,
 * inputs, hardware ids, sensor types and attributes. Apart from the constant icon tables it keeps
 * no state, so any method can be called on its own. setNextAlarm and logoutSession build the same
 * PendingIntent, so a cancel matches the alarm that was set. createTxtFile and exportDB write into
 * one report folder whose files sendEmail can attach.
 */
package pt.isa.lynx.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.orm.util.ManifestHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.activities.syncManager.service.SyncBroadcastReceiver;
import pt.isa.lynx.fragments.job.common.CustomerUtils;
import pt.isa.lynx.localstorage.enums.DeviceTypes;
import pt.isa.lynx.localstorage.enums.MeasurementPointTypeEnum;
import pt.isa.lynx.localstorage.enums.Permission;
import pt.isa.lynx.localstorage.enums.Settings;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.CustomerSetting;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationReason;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.MeasurementPointAttribute;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey;
import pt.isa.lynx.localstorage.models.MeasurementPointCategory;
import pt.isa.lynx.localstorage.models.MeasurementPointType;
import pt.isa.lynx.localstorage.models.ProductType;
import pt.isa.lynx.localstorage.models.SensorType;
import pt.isa.lynx.localstorage.models.Site;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.TagType;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.enums.ErrorCodes;
import pt.isa.lynx.network.events.BaseEvent;
import pt.isa.lynx.network.events.CloseJobEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.ValidationFailure;

/**
 * Static helpers shared by the whole application.
 */
public final class Utils {

    /**
     * Id passed to CreateNotificationChannel; notifications meant for that channel must use the
     * same id.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "lynx_sync";
    public static final String LYNX_PREFERENCES_STRING = "LynxPreferences";
    public static final String PREFERENCE_LAST_BROADCAST_FIRED = "last_broadcast_fired";
    /**
     * 240000 ms = 4 × 60 × 1000.
     */
    public static final long FOUR_MINUTES_IN_MILLISECONDS = 240000;
    /**
     * 3600000 ms = 60 × 60 × 1000. Being a long, it makes period * HOUR_IN_MILLISECONDS in
     * setNextAlarm a long product, so 1000 hours (3,600,000,000 ms) does not overflow an int.
     */
    public static final long HOUR_IN_MILLISECONDS = 3600000;
    /** Action of the sync alarm broadcast sent to SyncBroadcastReceiver. */
    public static final String SYNC_ALARM_ACTION = "pt.isa.lynx.action.SYNC_ALARM";
    /**
     * Must equal the authority of the FileProvider the app declares; sendEmail hands it to
     * FileProvider.getUriForFile, which throws otherwise, and sendEmail then returns false.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "pt.isa.lynx.provider";

    /**
     * Each icon table has five entries, ordered from level 0 to level 4, and is indexed by
     * level(); black icons go on the light theme, white ones on every other theme.
     */
    private static final int[] BATTERY_BLACK = {R.drawable.battery_0_black, R.drawable.battery_1_black, R.drawable.battery_2_black, R.drawable.battery_3_black, R.drawable.battery_4_black};
    private static final int[] BATTERY_WHITE = {R.drawable.battery_0_white, R.drawable.battery_1_white, R.drawable.battery_2_white, R.drawable.battery_3_white, R.drawable.battery_4_white};
    private static final int[] SIGNAL_BLACK = {R.drawable.signal_cellular_0_black, R.drawable.signal_cellular_1_black, R.drawable.signal_cellular_2_black, R.drawable.signal_cellular_3_black, R.drawable.signal_cellular_4_black};
    private static final int[] SIGNAL_WHITE = {R.drawable.signal_cellular_0_white, R.drawable.signal_cellular_1_white, R.drawable.signal_cellular_2_white, R.drawable.signal_cellular_3_white, R.drawable.signal_cellular_4_white};
    private static final int[] WIRELESS_BLACK = {R.drawable.device_wireless_0_black, R.drawable.device_wireless_1_black, R.drawable.device_wireless_2_black, R.drawable.device_wireless_3_black, R.drawable.device_wireless_4_black};
    private static final int[] WIRELESS_WHITE = {R.drawable.device_wireless_0_white, R.drawable.device_wireless_1_white, R.drawable.device_wireless_2_white, R.drawable.device_wireless_3_white, R.drawable.device_wireless_4_white};

    /**
     * No instances: every member is static.
     */
    private Utils() {
    }

    // ---------------------------------------------------------------- API errors

    /**
     * Readable text of a failed call, appended after a log message or a job id: never null.
     */
    public static String parseApiErrors(BaseEvent<?> event) {
        // An empty string for a null event lets callers append the result without a check.
        if (event == null) return "";
        // The status code always comes first inside the parentheses. Example: status 400, message
        // "Invalid", code "BAD", one failure Name/"required" gives " (400: Invalid [BAD]; Name:
        // required)".
        StringBuilder sb = new StringBuilder(" (").append(event.getStatusCode());
        Error error = event.getError();
        if (error != null) {
            if (error.getMessage() != null && !error.getMessage().isEmpty()) {
                sb.append(": ").append(error.getMessage());
            }
            // The code is added only when it differs from the message, so a code sent in both
            // fields is not shown twice; a null message with a code still shows the code.
            if (error.getErrorCode() != null && !error.getErrorCode().equals(error.getMessage())) {
                sb.append(" [").append(error.getErrorCode()).append("]");
            }
            if (error.getValidationErrors() != null) {
                // Every failure is appended, each after "; ", in the order the error lists them.
                for (ValidationFailure failure : error.getValidationErrors()) {
                    sb.append("; ").append(failure.getPropertyName()).append(": ").append(failure.getErrorMessage());
                }
            }
        } else if (event.getReasonPhrase() != null && !event.getReasonPhrase().isEmpty()) {
            // Without an error body the HTTP reason phrase is used; with neither, only the code
            // remains, as in " (500)".
            sb.append(": ").append(event.getReasonPhrase());
        }
        return sb.append(")").toString();
    }

    /**
     * Text for an error dialog: the validation messages if any, else the error message.
     */
    public static String parseApiErrorsFromValidationOrErrorMessage(BaseEvent<?> event) {
        // A null event is handled like an event without an error and ends at the generic text.
        Error error = event != null ? event.getError() : null;
        if (error != null) {
            // An empty array counts as no validation errors and falls through to the message.
            if (error.getValidationErrors() != null && error.getValidationErrors().length > 0) {
                StringBuilder sb = new StringBuilder();
                for (ValidationFailure failure : error.getValidationErrors()) {
                    // A newline goes only between messages, so there is none at the start or end.
                    if (sb.length() > 0) sb.append("\n");
                    sb.append(failure.getErrorMessage());
                }
                return sb.toString();
            }
            if (error.getMessage() != null && !error.getMessage().isEmpty()) {
                return error.getMessage();
            }
        }
        // Reached when there is no error, or when it has neither validation errors nor a non-empty
        // message.
        return LynxApp.getInstance().getString(R.string.error_try_again_later);
    }

    /**
     * As parseApiErrors, with the localised reason when the job was already closed or canceled.
     */
    public static String parseCloseApiErrors(CloseJobEvent event, int jobApiId, Context context) {
        // The general text is always returned, with the localised reason added only on a match.
        String result = parseApiErrors(event);
        Error error = event != null ? event.getError() : null;
        if (error != null && error.getMessage() != null && context != null) {
            // The message, not the error code, is compared with the ErrorCodes names, after
            // upper-casing in the default locale, so the server's letter case does not matter.
            String code = error.getMessage().toUpperCase();
            // 0 marks no match, so getString is only called with a real resource id.
            int reason = 0;
            if (code.equals(ErrorCodes.FIELD_OPERATION_CLOSED_BY_USER.toString())) {
                reason = R.string.close_job_already_closed_by_user;
            } else if (code.equals(ErrorCodes.FIELD_OPERATION_CLOSED_BY_OTHER_USER.toString())) {
                reason = R.string.close_job_already_closed_by_other_user;
            } else if (code.equals(ErrorCodes.FIELD_OPERATION_CANCELED_BY_USER.toString())) {
                reason = R.string.cancel_job_already_canceled_by_user;
            } else if (code.equals(ErrorCodes.FIELD_OPERATION_CANCELED_BY_OTHER_USER.toString())) {
                reason = R.string.cancel_job_already_canceled_by_other_user;
            }
            if (reason != 0) {
                // jobApiId fills the format argument of the chosen string resource.
                result += " " + context.getString(reason, jobApiId);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- dates

    public static String convertToISOStringFromCalendar(Calendar calendar) {
        // The pattern comes from BuildConfig; the calendar's own zone keeps the fields as the
        // calendar shows them, with no shift to UTC.
        SimpleDateFormat format = new SimpleDateFormat(BuildConfig.DATE_ISO_8601_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static String convertToISOStringFormatZFromCalendar(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(BuildConfig.DATE_ISO_8601_Z_FORMAT, Locale.US);
        // The instant is written in UTC whatever the calendar's zone: a calendar at 10:00 in a
        // UTC+1 zone prints 09:00.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    /**
     * Parses a UTC date such as "2016-09-29T23:00:00"; null when absent or unparseable.
     */
    public static Date convertToDateFromISOString(String iso) {
        if (iso == null) return null;
        try {
            // A new SimpleDateFormat on each call, because one instance is not thread-safe when
            // shared between callers.
            SimpleDateFormat format = new SimpleDateFormat(BuildConfig.DATE_ISO_8601_FORMAT, Locale.US);
            // The text is read as UTC time, so the Date holds that instant whatever the device's
            // zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(iso);
        } catch (Exception e) {
            // Any failure, a ParseException included, gives null just as a missing string does.
            return null;
        }
    }

    public static String parseTimestampToStringDay(long timestamp, int style) {
        // Uses the device's locale and time zone; style is a DateFormat constant such as
        // DateFormat.SHORT.
        return DateFormat.getDateInstance(style).format(new Date(timestamp));
    }

    public static String parseTimestampToStringHour(long timestamp, int style) {
        return DateFormat.getTimeInstance(style).format(new Date(timestamp));
    }

    public static String parseTimestampToStringDateTime(Long timestamp, int dateStyle, int timeStyle) {
        // Date and time in the device's locale and time zone, each with its own DateFormat style.
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(new Date(timestamp));
    }

    // ---------------------------------------------------------------- GPS

    /**
     * Degrees, minutes and seconds to decimal degrees (the sign of the degrees is kept); null when
     * a value is not a number or out of range.
     */
    public static Double convertCoordDmsToDegreess(String degrees, String minutes, String seconds) {
        try {
            // A comma is accepted as the decimal separator; a null or non-numeric string throws
            // and is caught below as null.
            double d = Double.parseDouble(degrees.trim().replace(',', '.'));
            double m = Double.parseDouble(minutes.trim().replace(',', '.'));
            double s = Double.parseDouble(seconds.trim().replace(',', '.'));
            // Accepts |degrees| ≤ 180 and minutes and seconds in [0, 60).
            if (Math.abs(d) > 180 || m < 0 || m >= 60 || s < 0 || s >= 60) return null;
            // Works on the magnitude, so minutes and seconds always add to it. Example: "-8",
            // "30", "36" gives 8 + 0.5 + 0.01 = 8.51, returned as -8.51.
            double result = Math.abs(d) + m / 60 + s / 3600;
            return d < 0 ? -result : result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * [degrees, minutes, seconds] of the absolute value; seconds keep three decimals.
     */
    public static List<Double> getFormattedCoordinate(double decimal, Context context) {
        // NaN or infinite input gives null, which formatDms passes on.
        if (Double.isNaN(decimal) || Double.isInfinite(decimal)) return null;
        double abs = Math.abs(decimal);
        // Casting the absolute value truncates, which is the floor for non-negative values.
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        // Seconds are rounded to three decimals by scaling by 1000, rounding and dividing back.
        // Example: 38.7223 gives 38°, 43.338 minutes, so 43' and 0.338 × 60 = 20.28".
        double seconds = Math.round((minutesFull - minutes) * 60 * 1000) / 1000.0;
        // Rounding can reach 60.000, so it carries into minutes and then into degrees. Example:
        // 10.99999999 gives 59' and 59.999964", which rounds to 60.000, so the result becomes 11°
        // 0' 0".
        if (seconds >= 60) {
            seconds = 0;
            minutes++;
        }
        if (minutes >= 60) {
            minutes = 0;
            degrees++;
        }
        // All three are Doubles; degrees and minutes are whole numbers and the values are
        // unsigned.
        return Arrays.asList((double) degrees, (double) minutes, seconds);
    }

    public static String convertLatToDegreesMinutesSeconds(Context context, Double latitude) {
        if (latitude == null || Math.abs(latitude) > 90) return null;
        // The hemisphere letter carries the sign, since the degrees, minutes and seconds are
        // unsigned.
        return formatDms(context, latitude, latitude < 0 ? R.string.utils_gps_south : R.string.utils_gps_north);
    }

    public static String convertLongToDegreesMinutesSeconds(Context context, Double longitude) {
        if (longitude == null || Math.abs(longitude) > 180) return null;
        // Longitude allows up to 180 in magnitude, latitude only 90.
        return formatDms(context, longitude, longitude < 0 ? R.string.utils_gps_west : R.string.utils_gps_east);
    }

    private static String formatDms(Context context, double value, int hemisphere) {
        List<Double> dms = getFormattedCoordinate(value, context);
        if (dms == null) return null;
        // The default locale sets the decimal separator of the seconds, which are printed with one
        // decimal.
        return String.format(Locale.getDefault(), "%d%s %d%s %.1f%s %s",
                dms.get(0).intValue(), context.getString(R.string.gps_degrees),
                dms.get(1).intValue(), context.getString(R.string.gps_minutes),
                dms.get(2), context.getString(R.string.gps_seconds),
                context.getString(hemisphere));
    }

    public static boolean hasGPSDevice(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Tells only whether the GPS provider exists, enabled or not; isGPSEnabled checks whether
        // the user has it switched on.
        return manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0: the keyboard is hidden whatever way it was shown.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    // ---------------------------------------------------------------- phone

    /**
     * The number in international format (E.164, e.g. "+351912345678"), or null when it is not a
     * valid number. National numbers take the country of the SIM (own phone) or of the network.
     */
    public static String getNumberPhoneValidFormat(Context context, String number, boolean ownPhone) {
        // A null or blank number gives null before any system service is used.
        if (number == null || number.trim().isEmpty()) return null;
        String phone = number.trim();
        if (phone.startsWith("00")) {
            // "00" as an international prefix becomes "+", so the number is read as international
            // and not as national.
            phone = "+" + phone.substring(2);
        }
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // A SIM number prefers the SIM's country and any other number prefers the network's;
            // each falls back to the other, then to the default locale's country.
            country = ownPhone ? tm.getSimCountryIso() : tm.getNetworkCountryIso();
            if (country == null || country.isEmpty()) {
                country = ownPhone ? tm.getNetworkCountryIso() : tm.getSimCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-cased ISO code the same under locales with other case rules,
        // such as the Turkish dotless i.
        return PhoneNumberUtils.formatNumberToE164(phone, country.toUpperCase(Locale.US));
    }

    /**
     * Replaces a leading "00" by "+"; the cursor follows the text.
     */
    public static void ReplaceZerosByPlus(EditText editText) {
        Editable text = editText.getText();
        if (text != null && text.length() >= 2 && text.charAt(0) == '0' && text.charAt(1) == '0') {
            // Editing the Editable in place notifies the field's TextWatchers; the new text starts
            // with "+", so a watcher that calls this again does not loop.
            text.replace(0, 2, "+");
        }
    }

    public static String removePhoneNumberChars(String number) {
        // Keeps ASCII digits only, so spaces, dashes and "+" vanish: "+12 34-5" becomes "12345".
        return number == null ? null : number.replaceAll("[^0-9]", "");
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than ABSENT, an unknown or locked SIM included, counts as having a SIM.
        return tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean IsSmsFlavor() {
        return BuildConfig.SUPPORT_SMS_MESSAGES;
    }

    /**
     * X: the number is on another unit of the user's jobs (or of this job); Y: that unit is the
     * one being replaced.
     */
    public static CustomTuple<Boolean, Boolean> simCardAlreadyUsedByAnotherUnit(Unit unit, String phoneNumber, int jobApiId, Long userLocalId, Unit unitBeingReplaced) {
        // Both sides are compared as digits only, so spacing and punctuation do not matter.
        String digits = removePhoneNumberChars(phoneNumber);
        boolean used = false;
        boolean usedByReplaced = false;
        // A null or empty number leaves both results false.
        if (digits != null && !digits.isEmpty()) {
            // Loads the user's jobs and the job with this API id; both ids are passed as text.
            List<FieldOperation> jobs = FieldOperation.find(FieldOperation.class, "user = ? OR api_id = ?", String.valueOf(userLocalId), String.valueOf(jobApiId));
            // A unit can be reached from several jobs on the same site, so each one is checked
            // once.
            Set<Long> seenUnits = new HashSet<>();
            for (FieldOperation job : jobs) {
                Site site = job.getSite();
                if (site == null || site.getId() == null) continue;
                List<Unit> units = site.getUnits();
                if (units == null) continue;
                for (Unit other : units) {
                    // add returns false for a unit already seen.
                    if (!seenUnits.add(other.getId())) continue;
                    // The unit being edited is skipped, so its own number does not count.
                    if (unit != null && other.getId().equals(unit.getId())) continue;
                    if (other.getSimCard() == null || !digits.equals(removePhoneNumberChars(other.getSimCard().getNumber()))) continue;
                    // A match on the replaced unit is tracked apart, because the number may move
                    // from it to the new unit.
                    if (unitBeingReplaced != null && other.getId().equals(unitBeingReplaced.getId())) {
                        usedByReplaced = true;
                    } else {
                        used = true;
                    }
                }
            }
        }
        // Matches on the replaced unit and on another unit give (true, false); a match only on the
        // replaced unit gives (true, true); no match gives (false, false).
        return new CustomTuple<>(used || usedByReplaced, !used && usedByReplaced);
    }

    // ---------------------------------------------------------------- network and system

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // True for any connected active network, Wi-Fi or mobile.
        return info != null && info.isConnected();
    }

    public static boolean isConnectedByMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // True only when the active connected network is mobile data.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The same component, action and request code 0 on every call give an equal PendingIntent, so
     * a cancel reaches the alarm set earlier.
     */
    private static PendingIntent getSyncAlarmIntent(Context context) {
        Intent intent = new Intent(context, SyncBroadcastReceiver.class);
        intent.setAction(SYNC_ALARM_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * (Re)arms the sync alarm after the auto sync period (hours); a period of 0 cancels it.
     */
    public static void setNextAlarm(Preferences preferences, Context context, boolean fromService) {
        // Without a context nothing is scheduled or cancelled.
        if (context == null) return;
        if (preferences == null) {
            preferences = new Preferences(context);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getSyncAlarmIntent(context);
        // Cancelling before the check is the step that clears an earlier alarm when the period is
        // 0 or negative; a positive period sets a new one.
        alarmManager.cancel(alarmIntent);
        int period = preferences.getAutoSyncPeriod();
        if (period > 0) {
            // Wall-clock time that wakes the device: a period of 6 hours is now + 21,600,000 ms.
            // Since API 19, set may deliver later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period * HOUR_IN_MILLISECONDS, alarmIntent);
        }
    }

    public static void CreateNotificationChannel(Context context) {
        // Channels exist only from Android O; on older versions nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating a channel whose id already exists keeps that channel and only updates
                // its name, so repeated calls do no harm.
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Devices with a menu key would hide the overflow menu of the action bar.
     */
    public static void ForceToShowThreeDotsOnActionBar(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Reflection on a non-public field: a missing field or a refused access is swallowed
            // and the menu keeps its default behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // the field is not there: nothing to force
        }
    }

    /**
     * Ends the session of the logged user and stops the sync alarm. The user in memory is kept.
     */
    public static void logoutSession(Context context) {
        // Logs out whichever user SessionsManager holds as logged in.
        SessionsManager.getInstance().logout(context, SessionsManager.getInstance().getLoggedUser());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same PendingIntent as setNextAlarm, so the pending sync alarm is the one removed.
        alarmManager.cancel(getSyncAlarmIntent(context));
    }

    public static void showPopupToCallSupport(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.utils_call_support_dialog_title))
                .content(activity.getString(R.string.utils_call_support_dialog_content, BuildConfig.COMPANY_SUPPORT_PHONE_NUMBER))
                .positiveText(activity.getString(R.string.utils_call_support_dialog_positive))
                .negativeText(activity.getString(R.string.utils_call_support_dialog_negative))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // ACTION_DIAL only opens the dialer with the number filled in, without
                        // calling; spaces are removed for the tel: URI.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + BuildConfig.COMPANY_SUPPORT_PHONE_NUMBER.replace(" ", "")));
                        activity.startActivity(intent);
                    }
                })
                .theme(new Preferences(activity).getTheme() == BaseActivity.getThemeLynxLight() ? Theme.LIGHT : Theme.DARK)
                .show();
    }

    /**
     * Opens the e-mail chooser to send the files to the support address; false when it cannot.
     */
    public static boolean sendEmail(Context context, List<File> attachments) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // message/rfc822 limits the chooser to apps that handle e-mail.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, BuildConfig.EMAIL_ADDRESSED_TO);
            intent.putExtra(Intent.EXTRA_SUBJECT, BuildConfig.EMAIL_SUBJECT);
            intent.putExtra(Intent.EXTRA_TEXT, BuildConfig.EMAIL_BODY_TEXT);
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : attachments) {
                // Each file becomes a content URI of the provider; a file outside the provider's
                // shared paths throws and the method returns false.
                uris.add(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the chosen app read the content URIs it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, BuildConfig.EMAIL_SUBJECT);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or the start throws.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
            return true;
        } catch (Exception e) {
            // True only means the chooser was started, not that a message was sent; any exception
            // gives false.
            return false;
        }
    }

    /**
     * The app's external files folder EMAIL_DIR_NAME (internal files when there is no external
     * storage), created if needed.
     */
    private static File getReportDirectory(Context context) {
        // getExternalFilesDir returns null when external storage is not available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, BuildConfig.EMAIL_DIR_NAME);
        // mkdirs returns false both on failure and when the folder exists; in the failure case
        // later writes fail and callers return null.
        dir.mkdirs();
        return dir;
    }

    /**
     * Closes a stream that may be null; a failure to close is only printed.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File createTxtFile(Context context, String fileName, String content) {
        try {
            File file = new File(getReportDirectory(context), fileName);
            // FileOutputStream replaces an existing file of the same name.
            OutputStream out = new FileOutputStream(file);
            try {
                // Written as UTF-8 whatever the device's default charset.
                out.write(content.getBytes("UTF-8"));
            } finally {
                // Closed in finally, so the file handle is released even when the write throws.
                out.close();
            }
            return file;
        } catch (Exception e) {
            // Any failure, a null content included, gives null.
            return null;
        }
    }

    /**
     * Copies the Sugar database next to the log files.
     */
    public static File exportDB(Context context) {
        try {
            // The database name is read from the Sugar settings in the app manifest.
            File db = context.getDatabasePath(ManifestHelper.getDatabaseName(context));
            // No database file yet gives null and no copy.
            if (!db.exists()) return null;
            File copy = new File(getReportDirectory(context), db.getName());
            InputStream in = new FileInputStream(db);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end, which stops the loop; the copy goes through an 8 KB
                // buffer.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            // An earlier export with the same name is overwritten.
            return copy;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The folder dir (e.g. "Lynx/123") in the external storage root; not created here.
     */
    public static File createFileInstanceFromExternalStorageDirectory(Context context, String dir) {
        return new File(Environment.getExternalStorageDirectory(), dir);
    }

    public static boolean tryParseInt(String value) {
        // null, text that is not a number and values outside int range such as "3000000000" all
        // give false; "+5" gives true.
        try {
            Integer.parseInt(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- UI

    /**
     * Gives a ListView inside a ScrollView the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (adapter == null) return;
        // Once laid out, rows are measured at most as wide as the list, so wrapping text gets its
        // real height; before the first layout the width is 0 and rows are measured with no width
        // limit.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build every row anew, so the cost grows with
            // the number of rows.
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                // A row built without a parent may have no layout params, so it gets the ones a
                // list row would have before it is measured.
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers go only between rows: 3 rows of 48 px with a 2 px divider give 144 + 2 × 2 =
        // 148 px.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        // Asks for a new layout so the parent, such as a ScrollView, measures the list at its new
        // height.
        listView.requestLayout();
    }

    public static void enableDisableEditTextControl(EditText editText, boolean enabled, Context context) {
        editText.setEnabled(enabled);
        // Clearing both focus flags keeps a disabled field from taking focus or bringing up the
        // keyboard.
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        TypedValue value = new TypedValue();
        // Primary text colour when enabled, secondary when disabled, both from the current theme;
        // resolving references gives either a colour resource id or a raw colour.
        if (context.getTheme().resolveAttribute(enabled ? android.R.attr.textColorPrimary : android.R.attr.textColorSecondary, value, true)) {
            // A non-zero resourceId means a colour resource, possibly a state list; otherwise data
            // holds the colour value itself.
            ColorStateList color = value.resourceId != 0 ? ContextCompat.getColorStateList(context, value.resourceId) : ColorStateList.valueOf(value.data);
            if (color != null) {
                editText.setTextColor(color);
            }
        }
    }

    public static Drawable getCheckDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_check);
    }

    public static Drawable getErrorDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_error);
    }

    public static Drawable getInfoDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_info);
    }

    public static Drawable getWarningDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_warning);
    }

    public static Drawable getEditDrawable(Context context, int theme) {
        // Black icon for the app's light theme, white for any other theme id.
        return ContextCompat.getDrawable(context, theme == BaseActivity.getThemeLynxLight() ? R.drawable.ic_edit_black : R.drawable.ic_edit_white);
    }

    public static Drawable getNextDrawable(Context context, int theme) {
        return ContextCompat.getDrawable(context, theme == BaseActivity.getThemeLynxLight() ? R.drawable.ic_keyboard_arrow_right_black : R.drawable.ic_keyboard_arrow_right_white);
    }

    /**
     * Display, meter or tank device, by the code of its type (DeviceTypes names).
     */
    public static Drawable getDeviceTypeDrawable(DeviceType deviceType, Context context) {
        int id = R.drawable.ic_device_unknown;
        if (deviceType != null) {
            // Upper-cased with Locale.US and matched with contains, so a code that only includes
            // DISPLAY or METER still matches.
            String code = deviceType.getCode() != null ? deviceType.getCode().toUpperCase(Locale.US) : "";
            // DISPLAY is tested first, so a code holding both names gets the display icon.
            if (code.contains(DeviceTypes.DISPLAY.toString())) {
                id = R.drawable.ic_device_display;
            } else if (code.contains(DeviceTypes.METER.toString())) {
                id = R.drawable.ic_device_meter;
            } else {
                // Any non-null type that is neither display nor meter gets the tank icon; only a
                // null type keeps the unknown icon.
                id = R.drawable.ic_device_tank;
            }
        }
        return ContextCompat.getDrawable(context, id);
    }

    public static Drawable getMeasurementPointTypeDrawable(MeasurementPoint measurementPoint, Context context) {
        int id = R.drawable.ic_mp_unknown;
        String code = measurementPoint != null && measurementPoint.getMeasurementPointType() != null ? measurementPoint.getMeasurementPointType().getCode() : null;
        if (code != null) {
            // An exact, case-sensitive match, unlike the device types; any code not listed keeps
            // the unknown icon.
            if (code.equals(MeasurementPointTypeEnum.HORIZONTAL_TANK.toString())) {
                id = R.drawable.ic_mp_horizontal_tank;
            } else if (code.equals(MeasurementPointTypeEnum.HORIZONTAL_CYLINDER_TANK.toString())) {
                id = R.drawable.ic_mp_horizontal_cylinder_tank;
            } else if (code.equals(MeasurementPointTypeEnum.VERTICAL_CYLINDER_TANK.toString())) {
                id = R.drawable.ic_mp_vertical_cylinder_tank;
            } else if (code.equals(MeasurementPointTypeEnum.UNDERGROUND_CYLINDER_TANK.toString())) {
                id = R.drawable.ic_mp_underground_cylinder_tank;
            } else if (code.equals(MeasurementPointTypeEnum.CYLINDER.toString())) {
                id = R.drawable.ic_mp_cylinder;
            } else if (code.equals(MeasurementPointTypeEnum.METER_GAS.toString())) {
                id = R.drawable.ic_mp_meter_gas;
            }
        }
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * 0..4 from a percentage.
     */
    private static int level(float percentage) {
        // Clamps to 0..100, then rounds a quarter step half up: 0–12.4 gives 0, 12.5–37.4 gives 1,
        // 62.5 gives 3 and 87.5–100 gives 4, so the result always indexes the five-entry tables.
        return Math.round(Math.max(0f, Math.min(100f, percentage)) / 25f);
    }

    /**
     * Battery icon and volts of a unit; null clears them.
     */
    public static void checkBatteryLevel(ImageView image, TextView text, Float volts, Context context, int theme) {
        if (volts == null) {
            // Clearing both views keeps a reused row from showing a previous unit's values.
            image.setImageDrawable(null);
            text.setText("");
            return;
        }
        int[] icons = theme == BaseActivity.getThemeLynxLight() ? BATTERY_BLACK : BATTERY_WHITE;
        // The level is the share of MAX_BATTERY_LEVEL: volts at half that value give 50%, so level
        // 2.
        image.setImageDrawable(ContextCompat.getDrawable(context, icons[level(volts / BuildConfig.MAX_BATTERY_LEVEL * 100)]));
        // The text shows the volts with two decimals, not the percentage.
        text.setText(String.format(Locale.getDefault(), "%.2f V", volts));
    }

    /**
     * Signal icon and quality of a unit from its CSQ (MIN_SIGNAL_QUALITY..MAX_SIGNAL_QUALITY); null
     * clears them.
     */
    public static void checkNetworkSignal(ImageView image, TextView text, Float csq, Context context, int theme) {
        if (csq == null) {
            image.setImageDrawable(null);
            text.setText("");
            return;
        }
        // Linear between MIN_SIGNAL_QUALITY (0%) and MAX_SIGNAL_QUALITY (100%), clamped: a CSQ
        // halfway between them gives 50%, level 2 and the text "50%".
        float percentage = Math.max(0f, Math.min(100f, (csq - BuildConfig.MIN_SIGNAL_QUALITY) / (BuildConfig.MAX_SIGNAL_QUALITY - BuildConfig.MIN_SIGNAL_QUALITY) * 100));
        int[] icons = theme == BaseActivity.getThemeLynxLight() ? SIGNAL_BLACK : SIGNAL_WHITE;
        image.setImageDrawable(ContextCompat.getDrawable(context, icons[level(percentage)]));
        text.setText(String.format(Locale.getDefault(), "%.0f%%", percentage));
    }

    /**
     * Radio quality of a device: MIN_SIGNAL_QUALITY_DEVICES (85) is the worst, MAX (35) the best.
     */
    public static void checkNetworkSignalForDevices(ImageView image, Float quality, Context context, int theme) {
        // A reversed scale, where a lower value is better: a value halfway between the two
        // constants gives 50%; values past either end go beyond 0..100 here and level() clamps
        // them.
        float percentage = (BuildConfig.MIN_SIGNAL_QUALITY_DEVICES - quality) / (BuildConfig.MIN_SIGNAL_QUALITY_DEVICES - BuildConfig.MAX_SIGNAL_QUALITY_DEVICES) * 100;
        int[] icons = theme == BaseActivity.getThemeLynxLight() ? WIRELESS_BLACK : WIRELESS_WHITE;
        image.setImageDrawable(ContextCompat.getDrawable(context, icons[level(percentage)]));
    }

    // ---------------------------------------------------------------- labels

    /**
     * The string resource with that name, or null when there is none.
     */
    public static String getStringResourceByName(Context context, String name) {
        if (context == null || name == null || name.isEmpty()) return null;
        // getIdentifier does a name lookup on every call and returns 0 when no string of that name
        // exists.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /**
     * The string resource prefix + code (other characters than letters, digits and "_" become "_"),
     * else the description, else the code; never null.
     */
    private static String label(Context context, String prefix, String code, String description) {
        // Example: prefix "sensor_type_" and code "PT-100" look up "sensor_type_PT_100"; the
        // code's letter case is kept, so resource names must match it.
        String text = code != null ? getStringResourceByName(context, prefix + code.replaceAll("[^A-Za-z0-9_]", "_")) : null;
        // An empty description falls back to the code; with both null the result is "".
        if (text == null) text = description != null && !description.isEmpty() ? description : code;
        return text != null ? text : "";
    }

    public static String getStringResourceByObject(Context context, DeviceType o) {
        return o == null ? "" : label(context, "device_type_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, FieldOperationReason o) {
        return o == null ? "" : label(context, "field_operation_reason_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, InputType o) {
        return o == null ? "" : label(context, "input_type_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, MeasurementPointAttributeKey o) {
        return o == null ? "" : label(context, "measurement_point_attribute_key_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, MeasurementPointCategory o) {
        return o == null ? "" : label(context, "measurement_point_category_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, MeasurementPointType o) {
        return o == null ? "" : label(context, "measurement_point_type_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, ProductType o) {
        // Product types skip the resource lookup and use only their description.
        return o == null || o.getDescription() == null ? "" : o.getDescription();
    }

    public static String getStringResourceByObject(Context context, SensorType o) {
        return o == null ? "" : label(context, "sensor_type_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, TagType o) {
        return o == null ? "" : label(context, "tag_type_", o.getCode(), o.getDescription());
    }

    public static String getStringResourceByObject(Context context, String o) {
        // No prefix and no description, so an unknown string comes back as itself.
        return label(context, "", o, null);
    }

    private static String labelOf(Context context, Object o) {
        // Overloads are chosen at compile time, so an object typed as T would reach none of them;
        // the runtime type picks the matching one here.
        if (o instanceof SensorType) return getStringResourceByObject(context, (SensorType) o);
        if (o instanceof TagType) return getStringResourceByObject(context, (TagType) o);
        if (o instanceof DeviceType) return getStringResourceByObject(context, (DeviceType) o);
        if (o instanceof InputType) return getStringResourceByObject(context, (InputType) o);
        if (o instanceof FieldOperationReason) return getStringResourceByObject(context, (FieldOperationReason) o);
        if (o instanceof MeasurementPointAttributeKey) return getStringResourceByObject(context, (MeasurementPointAttributeKey) o);
        if (o instanceof MeasurementPointCategory) return getStringResourceByObject(context, (MeasurementPointCategory) o);
        if (o instanceof MeasurementPointType) return getStringResourceByObject(context, (MeasurementPointType) o);
        if (o instanceof ProductType) return getStringResourceByObject(context, (ProductType) o);
        // Other objects use their toString as the resource name; null gives "".
        return o != null ? getStringResourceByObject(context, o.toString()) : "";
    }

    /**
     * Sorts server objects by their display names.
     */
    public static <T> Comparator<T> GenericTypesComparator(final Context context) {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                // String.compareTo orders by character codes, not by locale rules, so upper-case
                // labels come before lower-case ones; each comparison looks both labels up again.
                return labelOf(context, lhs).compareTo(labelOf(context, rhs));
            }
        };
    }

    /**
     * "IMEI: …" for a logger (unit extension), "ID: …" for other devices.
     */
    public static String getHardwareIdLabel(Device device, Context context) {
        if (device == null) return "";
        // A logger's id is labelled as its IMEI, any other device's as a hardware id.
        String name = context.getString(device.isUnitExtension() ? R.string.device_details_imei : R.string.utils_hardware_id_name);
        // The label resource takes two arguments: the name chosen above and the id, "" when
        // absent.
        return context.getString(R.string.utils_hardware_id_label, name, device.getHardwareId() != null ? device.getHardwareId() : "");
    }

    // ---------------------------------------------------------------- domain rules

    /**
     * Codes of the loggers made by ISA (c.Log, iLogger and CompactLogger families).
     */
    public static List<String> GetISAUnitTypes() {
        List<String> result = new ArrayList<>();
        for (UnitTypesEnum type : UnitTypesEnum.values()) {
            // Selected by the enum constant's name, but the value added is its toString, in
            // declaration order.
            if (type.name().startsWith("CLOG") || type.name().startsWith("ILOGGER") || type == UnitTypesEnum.COMPACTLOGGER) {
                result.add(type.toString());
            }
        }
        return result;
    }

    /**
     * A missing type or pattern accepts any hardware id.
     */
    public static boolean isHardwareIdValid(DeviceType deviceType, String hardwareId) {
        if (deviceType == null || deviceType.getRegExHardwareId() == null || deviceType.getRegExHardwareId().isEmpty()) return true;
        try {
            // matches needs the whole id to fit the pattern; a null id is tested as "", so a
            // pattern that accepts the empty string accepts it.
            return (hardwareId != null ? hardwareId : "").matches(deviceType.getRegExHardwareId());
        } catch (Exception e) {
            // A pattern that does not compile accepts any id.
            return true;
        }
    }

    /**
     * The fixed channel of the hierarchy for this input, else the lowest channel (from 1) that no
     * tag of the unit uses and that no hierarchy of its devices reserves.
     */
    public static Integer getNextChannelId(Unit unit, Device device, InputType inputType, Integer hardwareSubIndex) {
        // With no unit given, the device's unit is used.
        if (unit == null && device != null) unit = device.getUnit();
        List<Device> devices = new ArrayList<>();
        // Only a stored unit (non-null id) adds its devices.
        if (unit != null && unit.getId() != null) devices.addAll(unit.getDevices());
        // A stored device not yet among the unit's devices is added; an unsaved one is left out.
        if (device != null && device.getId() != null && !devices.contains(device)) devices.add(device);

        Set<Integer> taken = new HashSet<>();
        for (Device d : devices) {
            // Every hierarchy channel of each device type is reserved, even when no tag uses it
            // yet.
            List<HierarchyUnitTypeDeviceTypeInputType> hierarchy = unit != null ? HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(unit.getUnitType(), d.getDeviceType()) : null;
            if (hierarchy != null) {
                for (HierarchyUnitTypeDeviceTypeInputType item : hierarchy) {
                    if (item.getChannelNumber() != null) taken.add(item.getChannelNumber());
                }
            }
            // Channels already used by tags are reserved as well.
            for (Tag tag : d.getTags()) {
                if (tag.getChannel() != null) taken.add(tag.getChannel());
            }
        }

        // The fixed channel is looked up only when unit, device, input type code and sub index are
        // all known.
        if (unit != null && device != null && inputType != null && inputType.getCode() != null && hardwareSubIndex != null) {
            List<HierarchyUnitTypeDeviceTypeInputType> hierarchy = HierarchyUnitTypeDeviceTypeInputType.getHierarchyWithInputTypes(unit.getUnitType(), device.getDeviceType());
            if (hierarchy != null) {
                for (HierarchyUnitTypeDeviceTypeInputType item : hierarchy) {
                    // The first hierarchy row with the same input and input type code wins, and
                    // its channel is returned even if another tag already uses it.
                    if (item.getChannelNumber() != null && item.getInput() == hardwareSubIndex && inputType.getCode().equals(item.getInputType().getCode())) {
                        return item.getChannelNumber();
                    }
                }
            }
        }

        // The lowest free channel from 1: taken {1, 2, 4} gives 3; an empty set gives 1.
        int channel = 1;
        while (taken.contains(channel)) {
            channel++;
        }
        return channel;
    }

    private static Long unitId(Tag tag) {
        return tag.getDevice() != null && tag.getDevice().getUnit() != null ? tag.getDevice().getUnit().getId() : null;
    }

    /**
     * The tag's channel fits its fixed channel and no other tag of the same unit in the list has it.
     */
    public static boolean isChannelsValid(Tag tag, List<Tag> tags) {
        // A tag without a channel, or whose channel does not fit its fixed channel, fails at once.
        if (tag == null || tag.getChannel() == null || !tag.IsChannelFixedValid()) return false;
        Long unitId = unitId(tag);
        // Without a unit id the duplicate check is skipped and the tag passes.
        if (tags != null && unitId != null) {
            for (Tag other : tags) {
                // The tag itself is skipped, whether it is the same object or an entry with the
                // same id.
                if (other == tag || (tag.getId() != null && tag.getId().equals(other.getId()))) continue;
                // A clash needs the same channel and the same unit; a tag on another unit may
                // share the channel.
                if (tag.getChannel().equals(other.getChannel()) && unitId.equals(unitId(other))) return false;
            }
        }
        return true;
    }

    /**
     * Another tag of the device is on the same input: the same input type and hardware sub index.
     */
    public static boolean isInputAlreadyInUse(Device device, boolean isNewTag, Tag tag, Integer hardwareSubIndex) {
        // An unsaved device or a missing sub index never clashes.
        if (device == null || device.getId() == null || hardwareSubIndex == null) return false;
        String inputType = tag != null && tag.getInputType() != null ? tag.getInputType().getCode() : null;
        for (Tag other : device.getTags()) {
            // When an existing tag is edited its own stored row is skipped; a new tag is compared
            // with every tag.
            if (!isNewTag && tag != null && tag.getId() != null && tag.getId().equals(other.getId())) continue;
            String otherInputType = other.getInputType() != null ? other.getInputType().getCode() : null;
            // Objects.equals makes two tags with no input type on the same sub index count as a
            // clash.
            if (hardwareSubIndex.equals(other.getHardwareSubIndex()) && Objects.equals(inputType, otherInputType)) return true;
        }
        return false;
    }

    /**
     * Allowed unless the job's customer has a SENSOR_TYPES_AVAILABLE setting (sensor type codes or
     * ids, comma separated) that does not list it.
     */
    public static boolean isSensorTypeAvailable(SensorType sensorType, FieldOperation job) {
        // A null sensor type is never available.
        if (sensorType == null) return false;
        CustomerSetting setting = CustomerUtils.getCustomerSettingFromFieldOperation(job, Settings.SENSOR_TYPES_AVAILABLE.toString());
        // With no such setting, every sensor type is allowed.
        if (setting == null) return true;
        // Entries split on commas or semicolons and are trimmed: "PT100; 7" allows the code
        // "pt100" in any case or the API id 7.
        for (String item : setting.getValue().split("[,;]")) {
            String value = item.trim();
            if (value.equalsIgnoreCase(sensorType.getCode()) || value.equals(String.valueOf(sensorType.getApiId()))) return true;
        }
        // A setting whose entries all differ, an empty value included, allows none.
        return false;
    }

    /**
     * A writable attribute must match its key's pattern (or the key type's default pattern); other
     * attributes are valid.
     */
    public static boolean isMeasurementPointAttributeValid(MeasurementPointAttribute attribute, String permission, MeasurementPointType measurementPointType) {
        // Only a "W" permission, in any case, is checked; a null attribute or permission passes.
        if (attribute == null || permission == null || !permission.toUpperCase().equals(Permission.W.toString())) return true;
        MeasurementPointAttributeKey key = attribute.getMeasurementPointAttributeKey();
        if (key == null) return true;
        String regex = key.getRegEx();
        // Without its own pattern, the key falls back to the default pattern of its key type.
        if ((regex == null || regex.isEmpty()) && key.getKeyType() != null) regex = key.getKeyType().getDefaultRegEx();
        if (regex == null || regex.isEmpty()) return true;
        try {
            // The whole value must fit the pattern; a null value is tested as "".
            return (attribute.getValue() != null ? attribute.getValue() : "").matches(regex);
        } catch (Exception e) {
            // A pattern that does not compile accepts the value.
            return true;
        }
    }
}
