/*
 * Tests the tank step of a job. A new tank is created through the form, checked against its
 * attribute key's pattern, saved, renamed and deleted, and then the site's existing tank is
 * edited. Before the API starts, its data text is patched so the product key carries any pattern
 * the data file defines. The same patch gives the existing tank a volume-unit attribute that the
 * form does not list. Stored points are compared through the attributes helper, which maps each
 * key code to its value.
 */
package pt.isa.lynx.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pt.isa.lynx.LynxTestSupport.*;
import static pt.isa.lynx.steps.Steps.*;

import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.util.Map;
import java.util.TreeMap;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.JobsActivity;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.MeasurementPointAttribute;

/**
 * The site's tanks after Proceed, added, edited and deleted with their category, type, product and attributes;
 * an edit keeps the stored volume unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeasurementPointsTest {

    @Test
    public void addsEditsAndDeletesATank() throws Exception {
        // the product's key takes the pattern that the stand-in's own data gives it, if any
        String product = "\"code\":\"CUSTOMER_PRODUCT_TYPES\",\"description\":\"Product\"";
        // Starts empty, so when the data file's product key has no regEx the first replacement
        // adds nothing.
        StringBuilder pattern = new StringBuilder();
        // The data file path is relative to the directory the tests run from.
        for (JsonElement key : JsonParser.parseReader(new FileReader("stubs/lynx-api/data.json")).getAsJsonObject()
                .getAsJsonArray("measurementPointAttributeKeys")) {
            if (key.getAsJsonObject().get("code").getAsString().equals("CUSTOMER_PRODUCT_TYPES") && key.getAsJsonObject().has("regEx")) {
                // get returns the JSON element, so its text keeps its quotes and can be spliced
                // straight after the description field.
                pattern.append(",\"regEx\":").append(key.getAsJsonObject().get("regEx"));
            }
        }
        // the site's tank and its type also have the volume unit, which the form shows as no row
        startApi(d -> d.replace(product, product + pattern)
                .replace("\"measurementPointAttributeKeys\": [", "\"measurementPointAttributeKeys\": [{\"id\":4,\"code\":\"MEASUREMENT_UNIT_VOLUME\",\"description\":\"Volume unit\",\"keyTypeId\":5},")
                .replace("{\"id\":3,\"permission\":\"W\"}]", "{\"id\":3,\"permission\":\"W\"},{\"id\":4,\"permission\":\"W\"}]")
                .replace("\"measurementPointAttributeKeyId\":1}]", "\"measurementPointAttributeKeyId\":1},{\"id\":2,\"value\":\"LITERS\",\"measurementPointAttributeKeyId\":4}]"));
        // The patched key 4 is write-permitted and holds LITERS on the site's tank, and the last
        // edit below checks that this value survives.
        JobsActivity jobs = proceed(signInAndSync(), "Regaleira").get();
        tapMenu(jobs, R.id.action_add_measurement_point);
        ((EditText) jobs.findViewById(R.id.editMeasurementPointDescription)).setText("Tank 2000 L");
        tap(jobs, R.id.buttonMeasurementPointCategory);
        // Item 1 must be the tank category, since the form then shows a tank type and a capacity
        // attribute.
        assertTrue(dialogText(), dialogText().contains("Meters") && dialogText().contains("Tanks"));
        pickDialogItem(1);
        tap(jobs, R.id.buttonProductType);
        // Item 0 of the product list is expected to be Propane, as the form check shows.
        pickDialogItem(0);
        String form = screen(jobs);
        assertTrue(form, form.contains("Horizontal Tank") && form.contains("Propane") && form.contains("Tank Capacity"));

        // the capacity must match its key's pattern before Save shows
        EditText capacity = ((ListView) jobs.findViewById(R.id.listMeasurementPointAttributes)).getChildAt(0)
                .findViewById(R.id.editTextMeasurementPointAttributeValue);
        // 0 fails the capacity pattern ^[1-9][0-9]*$ because the first digit must be 1 to 9, so
        // the error shows and Save is left out of the menu.
        capacity.setText("0");
        assertTrue(screen(jobs).contains("Invalid value for CAPACITY (expected format: ^[1-9][0-9]*$)."));
        assertNull(jobs.findViewById(R.id.action_save_measurement_point));
        // 2000 starts with 2 and has only digits after it, so Save appears.
        capacity.setText("2000");
        tapMenu(jobs, R.id.action_save_measurement_point);
        assertTrue(screen(jobs).contains("Tank 2000 L"));
        assertTrue(jobs.findViewById(R.id.buttonNext).isEnabled());
        MeasurementPoint added = MeasurementPoint.find(MeasurementPoint.class, "description = ?", "Tank 2000 L").get(0);
        assertEquals("HORIZONTAL_TANK", added.getMeasurementPointType().getCode());
        // TreeMap order keeps this string stable; the empty manufacturing number shows that an
        // unfilled attribute is still stored, with an empty value.
        assertEquals("{CAPACITY=2000, CUSTOMER_PRODUCT_TYPES=Propane, NR_MANUFACTURING=}", attributes(added).toString());

        // Row 1 is the new tank and row 0 the site's own; the edit reopens with Propane selected.
        tapRow(jobs, R.id.measurementPointList, 1);
        assertTrue(screen(jobs).contains("Propane"));
        ((EditText) jobs.findViewById(R.id.editMeasurementPointDescription)).setText("Tank 2500 L");
        tapMenu(jobs, R.id.action_save_measurement_point);
        assertTrue(screen(jobs).contains("Tank 2500 L"));

        tapRow(jobs, R.id.measurementPointList, 1);
        tapMenu(jobs, R.id.action_remove_measurement_point);
        clickDialog(DialogAction.POSITIVE);
        assertFalse(screen(jobs).contains("Tank 2500 L"));
        // After deletion the point is gone and the attribute count falls back to two, so the
        // deleted tank's attribute rows went with it.
        assertNull(MeasurementPoint.findById(MeasurementPoint.class, added.getId()));
        assertEquals(2, MeasurementPointAttribute.count(MeasurementPointAttribute.class));

        // an edit of the site's tank keeps its stored volume unit
        tapRow(jobs, R.id.measurementPointList, 0);
        ((EditText) jobs.findViewById(R.id.editMeasurementPointDescription)).setText("Tank 1000 L north");
        // The volume unit has no row in the form, so saving must not drop it.
        tapMenu(jobs, R.id.action_save_measurement_point);
        MeasurementPoint edited = MeasurementPoint.find(MeasurementPoint.class, "description = ?", "Tank 1000 L north").get(0);
        assertEquals("LITERS", attributes(edited).get("MEASUREMENT_UNIT_VOLUME"));

        // Next leaves the tank step for the devices step.
        tap(jobs, R.id.buttonNext);
        assertTrue(screen(jobs).contains("Devices"));
    }

    /** The point's stored attributes by key code. */
    private static Map<String, String> attributes(MeasurementPoint point) {
        // A TreeMap sorts by key code, giving the fixed order the toString comparison needs; a
        // repeated code keeps only its last value.
        Map<String, String> attributes = new TreeMap<>();
        for (MeasurementPointAttribute a : point.getMeasurementPointAttributes()) {
            attributes.put(a.getMeasurementPointAttributeKey().getCode(), a.getValue());
        }
        return attributes;
    }
}
