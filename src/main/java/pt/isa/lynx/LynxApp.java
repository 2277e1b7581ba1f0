package pt.isa.lynx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.SystemClock;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import java.util.Calendar;
import java.util.TimeZone;

import pt.isa.lynx.activities.LoginActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.enums.ExceptionTypes;
import pt.isa.lynx.utils.Utils;

/**
 * Lynx Application wrapper
 *
 */
public class LynxApp extends SugarApp {

    /** Job Manager */
    private static JobManager mJobManager;

    /** Instance */
    private static LynxApp instance;

    /** Tracker for analytics */
    private static Tracker mTracker;


    /** Default constructor */
    public LynxApp() {
        super();
        // The instance is set in the constructor, so getInstance() works before onCreate runs.
        instance = this;
    }

    /**
     * Getter of the job manager
     */
    public static JobManager getJobManager() {
        return mJobManager;
    }


    public static LynxApp getInstance() {
        return instance;
    }

    public Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceProvider.registerDefaultIconSets();
        configureJobManager(this);
        Utils.ForceToShowThreeDotsOnActionBar(this);
    }

    protected void configureJobManager(Context context) {
        Configuration configuration = new Configuration.Builder(context)
                .minConsumerCount(1) //always keep at least one consumer alive
                .maxConsumerCount(3) //up to 3 consumers at a time
                .loadFactor(3) //3 jobs per consumer
                .consumerKeepAlive(3) //keep-alive of idle consumers
                .build();
        mJobManager = new JobManager(context, configuration);
    }


    /**
     * Gets Analytics Tracker
     */
    synchronized public Tracker getTracker() {
        // The tracker is created once and then reused. The synchronized method stops two threads
        // from each creating one and each installing another exception handler.
        if (mTracker == null) {
            Tracker t = GoogleAnalytics.getInstance(this)
                    .newTracker(BuildConfig.GOOGLE_ANALYTICS_TRACK_ID);
            t.enableExceptionReporting(true);
            t.enableAutoActivityTracking(true);

            // This wraps the current default handler, so it is installed only on the first call.
            // Uncaught exceptions go unreported until something asks for a tracker.
            Thread.setDefaultUncaughtExceptionHandler(
                    new AnalyticsExceptionReporter(t, Thread
                            .getDefaultUncaughtExceptionHandler(),
                            getApplicationContext()));

            mTracker = t;
        }
        return mTracker;
    }


    /**
     * When exception no cached is thrown the Exception Handler is called to first log the exception
     * and then show to the user a login page again.
     */
    private class AnalyticsExceptionReporter extends ExceptionReporter {
        public AnalyticsExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
            super(tracker, originalHandler, context);

            //Custom exception parser
            setExceptionParser(new AnalyticsExceptionParser());
        }

        /**
         * This override does not call super, so the original handler passed to the constructor is
         * never run. The report is sent through mTracker and the process then exits.
         */
        @Override
        public void uncaughtException(Thread t, Throwable e) {

            // Report exception to GA
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(getExceptionParser().getDescription(t != null ? t.getName() : null, e))
                    .setFatal(true)
                    .build());
            e.printStackTrace();

            exceptionHandler(e);
        }

        /**
         * End the session and then show to the user the Login page. It also adds to the intent extras with the
         * exception type and message.
         */

        private void exceptionHandler(Throwable e) {
            // Any failure while logging out or scheduling the restart is printed, and then
            // the process exits.
            try {
                //end session
                Utils.logoutSession(getInstance());

                // wait() needs this object's monitor, or it throws IllegalMonitorStateException.
                // Here it pauses for up to 5 seconds after logout.
                synchronized (this) {
                    wait(5000L);

                    //start login page
                    Intent mainActivity = new Intent(getContext(), LoginActivity.class);
                    // NEW_TASK is needed to start an activity from a non-activity context.
                    // CLEAR_TASK drops the old back stack.
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    //Insert ExceptionType
                    Bundle extras = new Bundle();
                    // The login page tells a database failure apart from any other exception.
                    if (e instanceof SQLiteException) {
                        extras.putSerializable(
                                BundleKey.EXCEPTIONTYPE.toString(),
                                ExceptionTypes.SQLITEEXCEPTION
                        );
                    } else {
                        extras.putSerializable(
                                BundleKey.EXCEPTIONTYPE.toString(),
                                ExceptionTypes.EXCEPTION
                        );
                    }

                    //Insert exception information
                    extras.putString(
                            BundleKey.EXCEPTIONCAUSE.toString(),
                            "Exception Message: " + ((e != null && e.getMessage() != null) ? e.getMessage() : "")
                    );

                    mainActivity.putExtras(extras);

                    //start after timeout
                    PendingIntent mPendingIntent = PendingIntent.getActivity(getContext(), 1, mainActivity, 0);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The alarm must be set before System.exit, because the system, not this
                    // process, then starts the login page. It uses elapsed-realtime time since
                    // boot.
                    mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000L, mPendingIntent);

                    System.exit(0);
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                System.exit(0);
            }
        }

        /**
         * Method to parse a Throwable and return the important information to be reported
         */
        private String getCauseExceptionInfo(Throwable e) {
            String ret = "";
            if (e != null) {
                for (StackTraceElement ste : e.getStackTrace()) {
                    ret += e.toString() + "@" + ste.getFileName() + ":" + String.valueOf(ste.getLineNumber()) + "\n";
                }
            }

            return ret;
        }

        private class AnalyticsExceptionParser implements ExceptionParser {

            @Override
            public String getDescription(String threadName, Throwable t) {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                String ret = "Date: " + cal.getTime().toString();
                ret += "\nStackTrace: " + getCauseExceptionInfo(t);
                // The description is capped at 1500 characters, so a 4000-character trace keeps
                // only its first 1500.
                return ret.length() > 1500 ? ret.substring(0, 1500) : ret;
            }
        }
    }


}
