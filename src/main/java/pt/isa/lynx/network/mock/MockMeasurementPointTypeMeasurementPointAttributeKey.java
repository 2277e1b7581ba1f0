/*
 * Maps a measurement point type id to the attribute keys that type carries, setting a permission
 * char on most of them. Each key is fetched from MockMeasurementPointAttributeKey, which builds a
 * new object per call, so setting a permission here never touches another list's copy.
 * MockLynxService serializes the result for getMeasurementPointTypeMeasurementPointAttributeKey.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.enums.Permission;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;

public abstract class MockMeasurementPointTypeMeasurementPointAttributeKey {
    /**
     * Ids 1 to 4 each have a fixed set of keys, and the switch has no default case. Any other id,
     * including 0 or a negative one, returns an empty list rather than null. For example, type 2
     * gives keys 1, 8 and 9, in that order.
     */
    public static List<MeasurementPointAttributeKey> getDummyMeasurementPointTypeMeasurementPointAttributeKeys(int measurementPointTypeId) {
        List<MeasurementPointAttributeKey> measurementPointAttributeKeys = new ArrayList<>();
        MeasurementPointAttributeKey temp;
        switch (measurementPointTypeId) {
            case 1:
                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(1);
                // The stored permission is the first character of Permission.W's string form, so
                // changing the enum's text changes the char that is sent.
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(8);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(9);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(12);
                // Within type 1, only key 12 gets Permission.R instead of Permission.W.
                temp.setPermission(Permission.R.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(15);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);
                break;

            case 2:
                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(1);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(8);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(9);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);
                break;

            case 3:
                // Type 3 skips setPermission, so key 11 keeps the '\0' it was built with.
                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(11);
                measurementPointAttributeKeys.add(temp);
                break;

            case 4:
                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(1);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(16);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);

                temp = MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(17);
                temp.setPermission(Permission.W.toString().charAt(0));
                measurementPointAttributeKeys.add(temp);
                break;

        }
        return measurementPointAttributeKeys;
    }
}
