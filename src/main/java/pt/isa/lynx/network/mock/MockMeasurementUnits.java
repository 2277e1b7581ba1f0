package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.MeasurementUnit;

/**
 * Class to populate dummy MeasurementUnits (used for testing purposes).
 *
 */
public abstract class MockMeasurementUnits {

    /**
     * Returns a list of dummy mock measurement units.
     *
     * @return the list of dummy mock measurement units.
     */
    public static List<MeasurementUnit> getDummyMeasurementUnits() {
        List<MeasurementUnit> mockMeasurementUnit = new ArrayList<>();
        // Only ids 1 to 3 are used and each has a case, so the list holds three units and no null.
        mockMeasurementUnit.add(getDummyMeasurementUnite(1));
        mockMeasurementUnit.add(getDummyMeasurementUnite(2));
        mockMeasurementUnit.add(getDummyMeasurementUnite(3));
        return mockMeasurementUnit;
    }

    /**
     * Returns the dummy measurement unit with the id.
     *
     * @return the measurement unit.
     */
    public static MeasurementUnit getDummyMeasurementUnite(int measurementUnitId) {
        // Unlike the measurement point types, there is no default here. Any id other than 1, 2 or
        // 3 returns null, so callers must check the result.
        switch (measurementUnitId) {
            case 2:
                return new MeasurementUnit(
                        2,
                        "BARS",
                        "Bars",
                        "bars",
                        null);
            case 3:
                return new MeasurementUnit(
                        3,
                        "CENTIMETERS",
                        "Centimeters",
                        "cm",
                        null);
            case 1:
                return new MeasurementUnit(
                    1,
                    "KILOGRAMS",
                    "Kilograms",
                    "kg",
                    null);
        }
        return null;
    }
}
