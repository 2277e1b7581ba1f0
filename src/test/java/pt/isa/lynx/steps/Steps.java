package pt.isa.lynx.steps;

import static org.robolectric.Shadows.shadowOf;
import static pt.isa.lynx.LynxTestSupport.clickDialog;
import static pt.isa.lynx.LynxTestSupport.dialog;
import static pt.isa.lynx.LynxTestSupport.screenText;
import static pt.isa.lynx.LynxTestSupport.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;

import org.robolectric.shadows.ShadowDialog;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.enums.BundleKey;

/** What the step tests share: taps, the screen's text, the scanner's answer and "Validate online". */
final class Steps {

    private Steps() {
    }

    static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String screen(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    static String dialogText() {
        return screenText(dialog().getView());
    }

    /** Waits (jobs run on their own threads) until a dialog showing this text is up; answers its text. */
    static String awaitDialog(String text) throws InterruptedException {
        waitUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && screenText(shown.getWindow().getDecorView()).contains(text);
        }, 15000);
        return dialogText();
    }

    /** Taps "Scan QR code" and answers as ScanQrCodeActivity does with the code read. */
    static void scan(Activity jobs, String code) {
        tap(jobs, R.id.buttonScanQrCode);
        Intent asked = shadowOf(jobs).getNextStartedActivityForResult().intent;
        shadowOf(jobs).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(BundleKey.QRCODE.toString(), code));
        idle();
    }

    /** Taps "Validate online" and confirms once the connection check answers. */
    static void validateOnline(Activity jobs) throws InterruptedException {
        tap(jobs, R.id.buttonValidateOnline);
        awaitDialog("Validate");
        clickDialog(DialogAction.POSITIVE);
    }
}
