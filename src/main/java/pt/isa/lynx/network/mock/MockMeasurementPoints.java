package pt.isa.lynx.network.mock;

import java.util.Arrays;

import pt.isa.lynx.network.models.MeasurementPoint;

/**
 * Class to populate dummy MeasurementPoints (used for testing purposes).
 *
 */
public abstract class MockMeasurementPoints {

    /**
     * Returns the dummy measurement point with the id.
     *
     * @return the measurement point.
     */
    public static MeasurementPoint getDummyMeasurementPoint(int measurementPointId) {
        // Point 1 is of type 1 with attributes 1 to 3, point 2 of type 2 with attributes 4 to 6;
        // any other id returns null.
        switch (measurementPointId) {
            case 1:
                return new MeasurementPoint(
                        1,
                        "Tank 1",
                        MockMeasurementPointTypes.getDummyMeasurementPointType(1),
                        MockMeasurementPointAttributes.getDummyMeasurementPointAttributes(Arrays.asList(1, 2, 3)));
            case 2:
                return new MeasurementPoint(
                        2,
                        "Tank 2",
                        MockMeasurementPointTypes.getDummyMeasurementPointType(2),
                        MockMeasurementPointAttributes.getDummyMeasurementPointAttributes(Arrays.asList(4, 5, 6)));
            default:
                return null;
        }
    }
}
