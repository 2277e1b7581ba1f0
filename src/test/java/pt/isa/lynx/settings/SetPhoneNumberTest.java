/*
 * Drives the own-number screen under Robolectric: a number that is too short is rejected with an
 * error dialog and the screen stays open, then a number written with a 00 prefix and spaces is
 * saved on the signed-in user and the homepage opens.
 */
package pt.isa.lynx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.SetPhoneNumberActivity;
import pt.isa.lynx.localstorage.models.User;

/** The own number (reached by its intent: LoginActivity opens it only in the SMS build). */
@RunWith(RobolectricTestRunner.class)
public class SetPhoneNumberTest {

    @Test
    public void validNumberIsStoredAndOpensTheHomepage() throws Exception {
        // The local API must run and a user must be signed in before the screen is built, because
        // the saved number is read back from that user's record.
        LynxTestSupport.startApi();
        LynxTestSupport.signIn("tech@example.com", "lynx123");
        // setup() takes the activity through its start so its views exist before they are looked
        // up.
        Activity screen = Robolectric.buildActivity(SetPhoneNumberActivity.class).setup().get();
        EditText number = screen.findViewById(R.id.insertPhoneNumber);

        // Two digits must fail validation, so the save click shows the invalid-number dialog
        // instead of moving on.
        number.setText("12");
        screen.findViewById(R.id.savePhoneNumber).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_invalid_phone_number), dialog.getContentView().getText().toString());
        // No started activity and no finish together show that the rejection kept the user on this
        // screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());
        dialog.dismiss();

        // Same field, second try: only the text changes, the screen is the one that showed the
        // error.
        number.setText("00351 912 345 678");
        screen.findViewById(R.id.savePhoneNumber).performClick();
        // The number is stored normalised: the leading 00 becomes a plus sign and the spaces are
        // dropped.
        assertEquals("+351912345678", User.findByEmail("tech@example.com").getPhone());
        assertTrue(LynxTestSupport.next(screen) instanceof HomepageActivity);
    }
}
