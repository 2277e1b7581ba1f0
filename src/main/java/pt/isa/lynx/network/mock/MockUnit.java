package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.isa.lynx.network.models.Unit;

/**
 * Class to populate dummy Unit (used for testing purposes).
 *
 */
public abstract class MockUnit {

    /**
     * Returns a list of dummy mock units given their list of ids.
     *
     * @param unitIds the list of ids.
     * @return the list of dummy mock units.
     */
    public static List<Unit> getUnits(List<Integer> unitIds) {
        // A null or empty input returns null. Unknown ids are dropped, so [1, 2] gives a
        // one-element list because only id 1 has a case.
        if(unitIds == null || unitIds.isEmpty()) {
            return null;
        }
        List<Unit> mockUnits = new ArrayList<>();
        for(final int unitId: unitIds) {
            Unit unit = MockUnit.getDummyUnit(unitId);
            if(unit != null) {
                mockUnits.add(unit);
            }
        }
        return mockUnits;
    }

    /**
     * Returns the dummy unit with the id.
     *
     * @return the unit.
     */
    public static Unit getDummyUnit(int unitId) {
        // Only id 1 is defined; every other id returns null. It draws on SIM card 1, unit type 1,
        // firmware 1 and devices 1 and 2.
        switch (unitId) {
            case 1:
                return new Unit(
                    1,
                    "861785002058695",
                    "861785002058695",
                    null,
                    MockUnitTypes.getDummyUnitType(1),
                    "reference",
                    MockSimCards.getDummySimCard(1),
                    MockFirmware.getDummyFirmware(1),
                    MockDevices.getDummyDevices(Arrays.asList(1, 2))
                );
            default:
                return null;
        }
    }
}
