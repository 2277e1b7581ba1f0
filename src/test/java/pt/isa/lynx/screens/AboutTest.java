/*
 * Opens About from the Settings menu after sign-in and checks the full text it shows: app name,
 * version, company and support phone.
 */
package pt.isa.lynx.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.AboutActivity;
import pt.isa.lynx.activities.SettingsActivity;

/** About, from Settings' menu: app name, version, company and support phone. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void settingsMenuOpensAbout() throws Exception {
        LynxTestSupport.startApi();
        Activity home = LynxTestSupport.signIn("tech@example.com", "lynx123");
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = LynxTestSupport.next(home);
        assertTrue(settings instanceof SettingsActivity);
        shadowOf(settings).clickMenuItem(R.id.action_about);
        Activity about = LynxTestSupport.next(settings);
        assertTrue(about instanceof AboutActivity);
        // screenText writes one line per text view, as its class name, a colon and its text, so
        // this comparison also fixes the order and number of views.
        assertEquals("AppCompatTextView: Lynx\nAppCompatTextView: Version 1.18.0\nAppCompatTextView: Company: Acme\nAppCompatTextView: Support phone: +000 000 000 000\n",
                LynxTestSupport.screenText(about.findViewById(android.R.id.content)));
    }
}
