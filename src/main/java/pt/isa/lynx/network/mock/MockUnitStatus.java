/*
 * Supplies a fixed, in-memory list of unit status records for use where real network data is not
 * available.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.UnitStatus;

public abstract class MockUnitStatus {

    /**
     * Builds a new list on every call, with the six statuses in ascending id order from 1 to 6, so
     * callers may change the result without affecting later calls.
     */
    public static List<UnitStatus> getDummyUnitStatus() {
        List<UnitStatus> list = new ArrayList<>();
        list.add(new UnitStatus(1, "OK", "Unit OK"));
        list.add(new UnitStatus(2, "DISABLED", "Unit disabled"));
        list.add(new UnitStatus(3, "REPARING", "Unit is being repared"));
        list.add(new UnitStatus(4, "QUARANTINE", "Unit is in quarantine"));
        list.add(new UnitStatus(5, "FAULTY", "Unit is faulty/damaged"));
        list.add(new UnitStatus(6, "HIBERNATED", "Unit is hibernated"));
        return list;
    }
}
