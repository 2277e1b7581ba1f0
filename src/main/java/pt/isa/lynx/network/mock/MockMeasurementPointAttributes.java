/*
 * Builds mock measurement point attribute values, each pairing a numeric string with a key taken
 * from MockMeasurementPointAttributeKey.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.MeasurementPointAttribute;

public abstract class MockMeasurementPointAttributes {
    /**
     * A null or empty id list gives null, not an empty list. Ids with no mock are skipped, so [1,
     * 7, 4] yields attributes 1 and 4 in that order.
     */
    public static List<MeasurementPointAttribute> getDummyMeasurementPointAttributes(List<Integer> ids) {
        if (ids == null || ids.isEmpty())
            return null;
        List<MeasurementPointAttribute> attributes = new ArrayList<>();
        for (Integer id : ids) {
            MeasurementPointAttribute attribute = getDummyMeasurementPointAttribute(id);
            if (attribute != null)
                attributes.add(attribute);
        }
        return attributes;
    }


    /**
     * Ids 1 to 3 and ids 4 to 6 form two sets of CAPACITY, TANK_CAPACITY_MIN and TANK_CAPACITY_MAX
     * values, stored as strings. Any other id returns null, which the list builder drops.
     */
    public static MeasurementPointAttribute getDummyMeasurementPointAttribute(int id) {
        switch (id) {
            case 1:
                return new MeasurementPointAttribute(id, "1000", MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(1));
            case 2:
                return new MeasurementPointAttribute(id, "950", MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(8));
            case 3:
                return new MeasurementPointAttribute(id, "50", MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(9));
            case 4:
                return new MeasurementPointAttribute(id, "2000", MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(1));
            case 5:
                return new MeasurementPointAttribute(id, "150", MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(8));
            case 6:
                return new MeasurementPointAttribute(id, "80", MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKey(9));
            default:
                return null;
        }
    }
}
