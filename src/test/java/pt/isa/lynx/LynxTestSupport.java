package pt.isa.lynx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import lynxapi.LynxApiServer;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.utils.Preferences;

/** What the app's tests share: the API stand-in, the launcher start, waiting for jobs and reading the screen. */
public final class LynxTestSupport {

    private LynxTestSupport() {
    }

    /** Starts the API stand-in on a free port with the tests' data file and points the app at it. */
    public static LynxApiServer startApi() throws Exception {
        LynxApiServer api = new LynxApiServer();
        api.start(0, new InputStreamReader(LynxTestSupport.class.getResourceAsStream("/lynx-api-data.json"), StandardCharsets.UTF_8));
        new Preferences(context()).setApiUrl(api.getBaseUrl());
        SessionsManager.getInstance().setRestAdapter(api.getBaseUrl());
        return api;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Starts the next activity the given one asked for. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf((android.app.Application) context()).getNextStartedActivity();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Signs in as a user does, with the app already pointed at the API stand-in (startApi()): grants the
     * runtime permissions, starts the launcher, types the e-mail and password, clicks sign in and waits
     * (20 s at most) until the login screen opens the next one, which it starts and returns (the Homepage;
     * SetPhoneNumber in the SMS flavour). With a saved session the launcher goes on at once and that
     * screen is returned. The finished login screen is then stopped and destroyed as the host does, so it
     * no longer hears the bus. Fails when the login screen stays (e.g. it shows an error dialog). Started
     * intents are one queue for the whole app: call it with no started activity left unread.
     */
    @SuppressWarnings("unchecked")
    public static Activity signIn(String email, String password) throws Exception {
        shadowOf((android.app.Application) context()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        Activity login = controller.get();
        if (!login.isFinishing()) {
            ((TextView) login.findViewById(R.id.username)).setText(email);
            ((TextView) login.findViewById(R.id.password)).setText(password);
            login.findViewById(R.id.email_sign_in_button).performClick();
            waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        }
        Activity reached = next(login);
        controller.pause().stop().destroy();
        return reached;
    }

    /**
     * Signs in as tech@example.com and syncs as a user does (Homepage menu Sync, then SyncActivity's
     * button), waiting until the sync ends; returns the Homepage. The jobs are then in Sugar.
     */
    public static Activity signInAndSync() throws Exception {
        Activity home = signIn("tech@example.com", "lynx123");
        shadowOf(home).clickMenuItem(R.id.action_sync);
        next(home).findViewById(R.id.buttonSync).performClick();
        waitUntil(() -> !pt.isa.lynx.activities.syncManager.calls.Sync.ISSYNCING, 60000);
        return home;
    }

    /** startApi() with the data file's text edited first (e.g. a job's date or a customer's settings). */
    public static LynxApiServer startApi(java.util.function.UnaryOperator<String> edit) throws Exception {
        byte[] data = LynxTestSupport.class.getResourceAsStream("/lynx-api-data.json").readAllBytes();
        LynxApiServer api = new LynxApiServer();
        api.start(0, new java.io.StringReader(edit.apply(new String(data, StandardCharsets.UTF_8))));
        new Preferences(context()).setApiUrl(api.getBaseUrl());
        SessionsManager.getInstance().setRestAdapter(api.getBaseUrl());
        return api;
    }

    /** Clicks a Homepage button (buttonPendingJobs, buttonStartedJobs, buttonClosedJobs) and starts the JobsActivity it asks for. */
    public static ActivityController<pt.isa.lynx.activities.JobsActivity> openJobs(Activity home, int buttonId) {
        home.findViewById(buttonId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<pt.isa.lynx.activities.JobsActivity> jobs = Robolectric.buildActivity(pt.isa.lynx.activities.JobsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return jobs;
    }

    /** Taps the row of JobsActivity's job list whose site has this name. */
    public static void tapJob(Activity jobs, String siteName) {
        android.widget.ListView list = jobs.findViewById(R.id.listJobs);
        for (int i = 0; i < list.getCount(); i++) {
            if (siteName.equals(((pt.isa.lynx.localstorage.models.FieldOperation) list.getItemAtPosition(i)).getSite().getName())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no job at " + siteName);
    }

    /** Opens the pending job at this site, taps Start and then Proceed on Go/No-Go: JobsActivity shows the job's first step. */
    public static ActivityController<pt.isa.lynx.activities.JobsActivity> proceed(Activity home, String siteName) {
        ActivityController<pt.isa.lynx.activities.JobsActivity> controller = openJobs(home, R.id.buttonPendingJobs);
        pt.isa.lynx.activities.JobsActivity jobs = controller.get();
        tapJob(jobs, siteName);
        jobs.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        jobs.findViewById(R.id.buttonProceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps a menu item: on the action bar when it shows there, else from the overflow menu. */
    public static void tapMenu(Activity activity, int itemId) {
        View shown = activity.findViewById(itemId);
        if (shown != null) {
            shown.performClick();
        } else if (!shadowOf(activity).clickMenuItem(itemId)) {
            throw new AssertionError("menu item not handled");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row i of a RecyclerView or ListView of the activity's screen. */
    public static void tapRow(Activity activity, int listId, int i) {
        View list = activity.findViewById(listId);
        if (list instanceof android.widget.ListView) {
            ((android.widget.ListView) list).performItemClick(((ViewGroup) list).getChildAt(i), i, i);
        } else {
            ((ViewGroup) list).getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last (a MaterialDialog). */
    public static com.afollestad.materialdialogs.MaterialDialog dialog() {
        return (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the dialog shown last and runs the main looper. */
    public static void clickDialog(com.afollestad.materialdialogs.DialogAction which) {
        dialog().getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the list dialog shown last (laid out first, as a screen would). */
    public static void pickDialogItem(int index) {
        View list = dialog().getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        ((ViewGroup) list).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the camera app for the camera intent the activity (or its fragment) started: writes a JPEG into EXTRA_OUTPUT, answers RESULT_OK. */
    public static void takePhoto(Activity activity) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        android.net.Uri output = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    /** Runs the main looper until the condition holds (the job queue works on its own threads). */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** The visible texts of a view tree, one a line. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                out.append(v.getClass().getSimpleName()).append(": ").append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
