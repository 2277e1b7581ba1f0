package pt.isa.lynx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.network.events.CloseJobEvent;
import pt.isa.lynx.network.events.GetDeviceStatusEvent;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.ValidationFailure;

/** The conversions and error texts of Utils that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Job dates: UTC strings written on close/readings, the Z form for last values, schedules read back. */
    @Test
    public void isoDates() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2024, Calendar.JUNE, 3, 9, 0, 0);
        String iso = Utils.convertToISOStringFromCalendar(utc);
        assertEquals("2024-06-03T09:00:00", iso);
        assertEquals(utc.getTime(), Utils.convertToDateFromISOString(iso));

        Calendar lisbon = Calendar.getInstance(TimeZone.getTimeZone("Europe/Lisbon"));
        lisbon.clear();
        lisbon.set(2024, Calendar.JUNE, 3, 10, 0, 0);
        lisbon.set(Calendar.MILLISECOND, 123);
        assertEquals("2024-06-03T09:00:00.123Z", Utils.convertToISOStringFormatZFromCalendar(lisbon));

        // A missing or unparseable schedule is null: the job lists skip or order it last.
        assertNull(Utils.convertToDateFromISOString(null));
        assertNull(Utils.convertToDateFromISOString("03/06/2024"));
    }

    /** Site GPS: typed D/M/S to decimal, decimal back to the fields and to the N/S/E/W text. */
    @Test
    public void coordinates() {
        assertEquals(38.7, Utils.convertCoordDmsToDegreess("38", "42", "0"), 1e-9);
        assertEquals(-8.5125, Utils.convertCoordDmsToDegreess("-8", "30", "45"), 1e-9);
        assertNull(Utils.convertCoordDmsToDegreess("38", "60", "0"));
        assertNull(Utils.convertCoordDmsToDegreess("38", "x", "0"));

        // Fields hold the absolute value (the S/W radio carries the sign).
        assertEquals(Arrays.asList(8.0, 30.0, 45.0), Utils.getFormattedCoordinate(-8.5125, context));

        assertEquals("38° 42' 0.0\" N", Utils.convertLatToDegreesMinutesSeconds(context, 38.7));
        assertEquals("38° 42' 0.0\" S", Utils.convertLatToDegreesMinutesSeconds(context, -38.7));
        assertEquals("8° 30' 45.0\" W", Utils.convertLongToDegreesMinutesSeconds(context, -8.5125));
        assertEquals("8° 30' 45.0\" E", Utils.convertLongToDegreesMinutesSeconds(context, 8.5125));
        assertNull(Utils.convertLatToDegreesMinutesSeconds(context, 91.0));
    }

    /** Own number (SIM country) and unit SIM numbers (network country) stored in E.164; null asks the user. */
    @Test
    public void phoneNumbers() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("pt");
        shadowOf(tm).setNetworkCountryIso("es");

        assertEquals("+351912345678", Utils.getNumberPhoneValidFormat(context, "00351 912 345 678", false));
        assertEquals("+351912345678", Utils.getNumberPhoneValidFormat(context, "912345678", true));
        assertEquals("+34912345678", Utils.getNumberPhoneValidFormat(context, "912345678", false));
        assertNull(Utils.getNumberPhoneValidFormat(context, "12", true));
    }

    /** Sync log texts after a job id, and the dialog text of a failed call. */
    @Test
    public void apiErrors() {
        Error error = new Error("VALIDATION_ERROR", "Invalid unit", "",
                new ValidationFailure[]{new ValidationFailure("HardwareId", "Required", null)});
        assertEquals(" (400: Invalid unit [VALIDATION_ERROR]; HardwareId: Required)",
                Utils.parseApiErrors(new GetDeviceStatusEvent(false, 400, error, null)));
        assertEquals("Required", Utils.parseApiErrorsFromValidationOrErrorMessage(new GetDeviceStatusEvent(false, 400, error, null)));

        // No HTTP answer: status 500 and no body.
        GetDeviceStatusEvent failure = new GetDeviceStatusEvent(false, 500, null, null);
        assertEquals(" (500)", Utils.parseApiErrors(failure));
        assertEquals(context.getString(pt.isa.lynx.R.string.error_try_again_later),
                Utils.parseApiErrorsFromValidationOrErrorMessage(failure));

        CloseJobEvent notFound = new CloseJobEvent(false, 404, "Not Found", null, null, null, 1);
        assertEquals(" (404: Not Found)", Utils.parseApiErrors(notFound));

        CloseJobEvent gone = new CloseJobEvent(false, 410, "Gone",
                new Error("field_operation_closed_by_other_user", ""), null, null, 1);
        assertEquals(" (410: field_operation_closed_by_other_user) Job 7 was already closed by another user.",
                Utils.parseCloseApiErrors(gone, 7, context));
    }

    /** Sensors: an input is its type and its number; another tag of the device on both is in use. */
    @Test
    public void inputAlreadyInUse() {
        InputType analog = new InputType(1, "ANALOG", "Analog");
        analog.save();
        InputType digital = new InputType(2, "DIGITAL", "Digital");
        digital.save();
        Device device = new Device();
        device.save();
        new Tag(1, 1, 1, "Tank level", null, null, analog, device, null, null).save();

        Tag tag = new Tag(null, 2, 1, "Gas meter", null, null, digital, device, null, null);
        assertFalse(Utils.isInputAlreadyInUse(device, true, tag, 1));
        tag.setInputType(analog);
        assertTrue(Utils.isInputAlreadyInUse(device, true, tag, 1));
    }
}
