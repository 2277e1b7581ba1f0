/*
 * Builds unit protocol fixtures for tests from ids 1 to 5, each a new UnitProtocol made of an id,
 * a code and a label, and collects all five into a list. Unknown ids do not yield null: they fall
 * through the switch to a new copy of the id-1 protocol.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.UnitProtocol;

/**
 * Class to populate dummy UnitProtocols (used for testing purposes).
 *
 */
public abstract class MockUnitProtocols {

    /**
     * Returns the dummy unit protocol with the id.
     *
     * @return the unit protocol.
     */
    public static UnitProtocol getDummyUnitProtocol(int unitProtocolId) {
        // There is no default branch here, but the statement after the switch covers every
        // unmatched id, so 0 or 6 returns an object whose id is 1, not the id that was asked for.
        switch (unitProtocolId) {
            case 1:
                return new UnitProtocol(
                        1,
                        "ILOGGER",
                        "iLogger");
            case 2:
                return new UnitProtocol(
                        2,
                        "ILOGGER_REPSOL",
                        "iLogger Repsol");
            case 3:
                return new UnitProtocol(
                        3,
                        "IWATER",
                        "iWater");
            case 4:
                return new UnitProtocol(
                        4,
                        "CLOOGY",
                        "Cloogy");
            case 5:
                return new UnitProtocol(
                        5,
                        "SQUID_LINK",
                        "Develco Squid.Link");
        }
        return new UnitProtocol(
            1,
            "ILOGGER",
            "iLogger");
    }

    /**
     * Returns a list of dummy unit protocols.
     *
     * @return the list of dummy unit protocols.
     */
    public static List<UnitProtocol> getDummyUnitProtocols() {
        // A new list of five entries in id order is built on each call.
        List<UnitProtocol> mockUnitProtocols = new ArrayList<>();
        mockUnitProtocols.add(getDummyUnitProtocol(1));
        mockUnitProtocols.add(getDummyUnitProtocol(2));
        mockUnitProtocols.add(getDummyUnitProtocol(3));
        mockUnitProtocols.add(getDummyUnitProtocol(4));
        mockUnitProtocols.add(getDummyUnitProtocol(5));
        return mockUnitProtocols;
    }
}
