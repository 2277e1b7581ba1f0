/*
 * Supplies fixed measurement point types for tests: one method builds a single type from an
 * integer id through a switch, and the other collects ids 1 to 5 into a list by calling it once
 * per id. Each call constructs new objects, so separate calls share no instance.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.MeasurementPointType;

/**
 * Class to populate dummy MeasurementPointTypes (used for testing purposes).
 *
 */
public abstract class MockMeasurementPointTypes {

    /**
     * Returns a list of dummy mock measurement point types.
     *
     * @return the list of dummy mock measurement point types.
     */
    public static List<MeasurementPointType> getDummyMeasurementPointTypes() {
        // A fresh ArrayList is built on every call, in id order 1 to 5, so a caller may modify it
        // without affecting later calls.
        List<MeasurementPointType> mockMeasurementPointType = new ArrayList<>();
        mockMeasurementPointType.add(getDummyMeasurementPointType(1));
        mockMeasurementPointType.add(getDummyMeasurementPointType(2));
        mockMeasurementPointType.add(getDummyMeasurementPointType(3));
        mockMeasurementPointType.add(getDummyMeasurementPointType(4));
        mockMeasurementPointType.add(getDummyMeasurementPointType(5));
        return mockMeasurementPointType;
    }

    /**
     * Returns the dummy measurement point type with the id.
     *
     * @return the measurement point type.
     */
    public static MeasurementPointType getDummyMeasurementPointType(int measurementPointTypeId) {
        // No id yields null: case 1 shares its branch with default, so 0, -1 or 99 all return the
        // id-1 type.
        switch (measurementPointTypeId) {
            case 2:
                return new MeasurementPointType(
                        2,
                        "VERTICAL_TANK",
                        "Vertical Tank",
                        null);
            case 3:
                return new MeasurementPointType(
                    3,
                        "ROOFTOP_TANK",
                    "Rooftop Tank",
                    null);
            case 4:
                return new MeasurementPointType(
                        4,
                        "UNDERGROUND_TANK",
                        "Underground Tank",
                        null);
            // Unlike cases 2 to 4, id 5 passes the same string as both its second and third
            // argument.
            case 5:
                return new MeasurementPointType(
                        5,
                        "OIL_TANK",
                        "OIL_TANK",
                        null);
            case 1:
            default:
                return new MeasurementPointType(
                        1,
                        "HORIZONTAL_TANK",
                        "Horizontal Tank",
                        null);
        }
    }
}
