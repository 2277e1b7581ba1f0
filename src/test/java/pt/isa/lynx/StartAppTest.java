/*
 * Checks that the launcher intent opens the login screen with its e-mail field, password field and
 * sign-in button. It then prints the visible texts and saves a PNG of the window. The qualifiers
 * fix a 360x640 dp xhdpi screen, and native graphics mode draws the views into the bitmap.
 */
package pt.isa.lynx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import pt.isa.lynx.activities.LoginActivity;

/**
 * Starts the app from its launcher intent, prints what the screen shows and writes a PNG of it
 * (target/screen.png). It is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        // launch() takes the activity class from the package's launch intent, so the test follows
        // whatever the manifest names.
        Activity activity = LynxTestSupport.launch();
        assertTrue(activity instanceof LoginActivity);
        assertNotNull(activity.findViewById(R.id.email_sign_in_button));
        assertTrue(activity.findViewById(R.id.username) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password) instanceof EditText);

        System.out.println("=== " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        System.out.print(LynxTestSupport.screenText(activity.getWindow().getDecorView()));
        File png = new File("target/screen.png");
        LynxTestSupport.writePng(activity, png);
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }
}
