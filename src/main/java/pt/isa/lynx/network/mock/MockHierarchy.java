/*
 * Assembles a fixed hierarchy of ten unit type and device type pairings, each owning a list of
 * input type entries. The top method requests pairings 1 to 10 in order. Each pairing fetches its
 * unit and device types from MockUnitTypes and MockDeviceTypes and passes a list of entry ids to a
 * builder, which resolves them through the entry lookup. Each entry in turn takes an input type
 * from MockInputTypes and a sensor type list from MockSensorTypes. The objects constructed here
 * are new on each call.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.isa.lynx.network.models.HierarchyUnitTypeDeviceType;
import pt.isa.lynx.network.models.HierarchyUnitTypeDeviceTypeInputType;

public abstract class MockHierarchy {

    /**
     * List order follows ids 1 to 10; since the pairing lookup returns null instead of throwing,
     * an id without a case would put a null element in the list.
     */
    public static List<HierarchyUnitTypeDeviceType> getDummyHierarchy() {
        List<HierarchyUnitTypeDeviceType> hierarchyUnitTypeDeviceTypes = new ArrayList<>();

        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(1));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(2));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(3));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(4));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(5));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(6));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(7));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(8));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(9));
        hierarchyUnitTypeDeviceTypes.add(getDummyUnitTypeHierarchy(10));

        return hierarchyUnitTypeDeviceTypes;
    }

    /**
     * Each case gives its own id, a unit type id, a device type id and the ids of its entries.
     * Across the ten cases the entry ids run 1 to 26 with no repeats, so each entry belongs to
     * exactly one pairing. Unit and device types do repeat: for example, unit type 10 appears in
     * pairings 1 and 3, and device type 4 in pairings 3 and 9.
     */
    private static HierarchyUnitTypeDeviceType getDummyUnitTypeHierarchy(int id) {
        switch (id) {
            case 1:
                return new HierarchyUnitTypeDeviceType(1, MockUnitTypes.getDummyUnitType(10), MockDeviceTypes.getDummyDeviceType(34), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(1)), null);
            case 2:
                return new HierarchyUnitTypeDeviceType(2, MockUnitTypes.getDummyUnitType(12), MockDeviceTypes.getDummyDeviceType(28), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(2, 3, 4)), null);
            case 3:
                return new HierarchyUnitTypeDeviceType(3, MockUnitTypes.getDummyUnitType(10), MockDeviceTypes.getDummyDeviceType(4), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(5)), null);
            case 4:
                return new HierarchyUnitTypeDeviceType(4, MockUnitTypes.getDummyUnitType(2), MockDeviceTypes.getDummyDeviceType(22), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(6)), null);
            case 5:
                // Pairing 5 groups entries 7, 8 and 9, which mix one ANALOG entry with two DIGITAL
                // ones.
                return new HierarchyUnitTypeDeviceType(5, MockUnitTypes.getDummyUnitType(2), MockDeviceTypes.getDummyDeviceType(24), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(7, 8, 9)), null);
            case 6:
                return new HierarchyUnitTypeDeviceType(6, MockUnitTypes.getDummyUnitType(11), MockDeviceTypes.getDummyDeviceType(35), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(10)), null);
            case 7:
                // Pairing 7 owns eleven entries, 11 to 21, the largest group; its entries step the
                // fourth argument from 1 to 5, with one to three entries at each step.
                return new HierarchyUnitTypeDeviceType(7, MockUnitTypes.getDummyUnitType(5), MockDeviceTypes.getDummyDeviceType(31), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21)), null);
            case 8:
                // Entry 23 is skipped here because pairing 9 owns it, keeping the no-repeat rule
                // across pairings.
                return new HierarchyUnitTypeDeviceType(8, MockUnitTypes.getDummyUnitType(1), MockDeviceTypes.getDummyDeviceType(6), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(22, 24, 25)), null);
            case 9:
                return new HierarchyUnitTypeDeviceType(9, MockUnitTypes.getDummyUnitType(1), MockDeviceTypes.getDummyDeviceType(4), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(23)), null);
            case 10:
                return new HierarchyUnitTypeDeviceType(10, MockUnitTypes.getDummyUnitType(1), MockDeviceTypes.getDummyDeviceType(5), getDummyHierarchyUnitTypeDeviceTypeInputTypes(Arrays.asList(26)), null);
        }
        // Ids outside 1 to 10 return null.
        return null;
    }


    /******
     * HIERARCHY UNIT TYPE DEVICE TYPE INPUT TYPE
     *******/
    private static List<HierarchyUnitTypeDeviceTypeInputType> getDummyHierarchyUnitTypeDeviceTypeInputTypes(List<Integer> hierarchyUnitTypeDeviceTypeInputTypesIds) {
        // Starting from null means a null or empty id list gives null, not an empty list, so the
        // pairing constructor gets null in that case.
        List<HierarchyUnitTypeDeviceTypeInputType> hierarchyUnitTypeDeviceTypeInputTypes = null;

        // The null check comes first, so isEmpty is never called on a null list.
        if (hierarchyUnitTypeDeviceTypeInputTypesIds != null && !hierarchyUnitTypeDeviceTypeInputTypesIds.isEmpty()) {
            hierarchyUnitTypeDeviceTypeInputTypes = new ArrayList<>();
            // Ids are processed in list order, so the result keeps the caller's order; for
            // example, [2, 3, 4] yields entries 2, 3 and 4.
            for (Integer hierarchyUnitTypeDeviceTypeInputTypesId : hierarchyUnitTypeDeviceTypeInputTypesIds) {
                // The Integer is unboxed, so a null element throws NullPointerException.
                HierarchyUnitTypeDeviceTypeInputType hierarchyUnitTypeDeviceTypeInputType = getDummyHierarchyUnitTypeDeviceTypeInputType(hierarchyUnitTypeDeviceTypeInputTypesId);
                // Ids with no case are skipped, so the result can be shorter than the input; if
                // every id is unknown the result is an empty list, not null.
                if (hierarchyUnitTypeDeviceTypeInputType != null) {
                    hierarchyUnitTypeDeviceTypeInputTypes.add(hierarchyUnitTypeDeviceTypeInputType);
                }
            }
        }

        return hierarchyUnitTypeDeviceTypeInputTypes;
    }

    /**
     * The boxed locals hold sensor type ids, named for their values, and are shared by the
     * Arrays.asList calls below.
     */
    private static HierarchyUnitTypeDeviceTypeInputType getDummyHierarchyUnitTypeDeviceTypeInputType(int id) {
        Integer one = 1;
        Integer nine = 9;
        Integer ten = 10;
        Integer eleven = 11;
        Integer twelve = 12;
        Integer sixteen = 16;
        Integer seventeen = 17;
        Integer eighteen = 18;
        Integer twenty = 20;
        Integer twenty2 = 22;
        Integer twentyFoure = 24;
        Integer twentyNine = 29;
        Integer twentyEight = 28;
        Integer twentyFive = 25;
        Integer twentySix = 26;


        // Sensor lists follow the input type: input type 3 always gets 9, 10 and 28, and input
        // type 2 gets 16 with 17, or with 18 for entry 9. Input type 1 gets a list containing 1,
        // except for entry 10. The fourth argument ranges from 1 to 5, and the boolean varies per
        // entry.
        switch (id) {
            case 1:
                return new HierarchyUnitTypeDeviceTypeInputType(1, null, MockInputTypes.getDummyInputType(1), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
            case 2:
                // Entries 2 and 7 share the seven-id sensor list, in the same order.
                return new HierarchyUnitTypeDeviceTypeInputType(2, null, MockInputTypes.getDummyInputType(1), 1, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(one, twenty, twenty2, twentyFoure, eleven, twelve, twentyNine)), null, null);
            case 3:
                return new HierarchyUnitTypeDeviceTypeInputType(3, null, MockInputTypes.getDummyInputType(2), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(sixteen, seventeen)), null, null);
            case 4:
                // Entry 4 repeats entry 3's input type and sensors but has 3 in place of 1 and
                // false in place of true, so the two differ only in those arguments.
                return new HierarchyUnitTypeDeviceTypeInputType(4, null, MockInputTypes.getDummyInputType(2), 3, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(sixteen, seventeen)), null, null);
            case 5:
                return new HierarchyUnitTypeDeviceTypeInputType(5, null, MockInputTypes.getDummyInputType(1), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
            case 6:
                return new HierarchyUnitTypeDeviceTypeInputType(6, null, MockInputTypes.getDummyInputType(1), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
            case 7:
                return new HierarchyUnitTypeDeviceTypeInputType(7, null, MockInputTypes.getDummyInputType(1), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(one, twenty, twenty2, twentyFoure, eleven, twelve, twentyNine)), null, null);
            case 8:
                return new HierarchyUnitTypeDeviceTypeInputType(8, null, MockInputTypes.getDummyInputType(2), 1, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(sixteen, seventeen)), null, null);
            case 9:
                return new HierarchyUnitTypeDeviceTypeInputType(9, null, MockInputTypes.getDummyInputType(2), 3, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(sixteen, eighteen)), null, null);
            case 10:
                // Entry 10 is the one input type 1 entry whose sensor list lacks id 1, using 25
                // and 26 instead.
                return new HierarchyUnitTypeDeviceTypeInputType(10, null, MockInputTypes.getDummyInputType(1), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(twentyFive, twentySix)), null, null);
            case 11:
                return new HierarchyUnitTypeDeviceTypeInputType(11, null, MockInputTypes.getDummyInputType(3), 1, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(nine, ten, twentyEight)), null, null);
            case 12:
                return new HierarchyUnitTypeDeviceTypeInputType(12, null, MockInputTypes.getDummyInputType(1), 2, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(one, eleven, twelve, twenty, twentyFoure)), null, null);
            case 13:
                return new HierarchyUnitTypeDeviceTypeInputType(13, null, MockInputTypes.getDummyInputType(3), 2, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(nine, ten, twentyEight)), null, null);
            case 14:
                return new HierarchyUnitTypeDeviceTypeInputType(14, null, MockInputTypes.getDummyInputType(1), 3, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(one, eleven, twelve, twenty, twentyFoure)), null, null);
            case 15:
                return new HierarchyUnitTypeDeviceTypeInputType(15, null, MockInputTypes.getDummyInputType(3), 3, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(nine, ten, twentyEight)), null, null);
            case 16:
                return new HierarchyUnitTypeDeviceTypeInputType(16, null, MockInputTypes.getDummyInputType(1), 4, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(one, eleven, twelve, twenty, twentyFoure)), null, null);
            case 17:
                return new HierarchyUnitTypeDeviceTypeInputType(17, null, MockInputTypes.getDummyInputType(2), 4, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(sixteen, seventeen)), null, null);
            case 18:
                return new HierarchyUnitTypeDeviceTypeInputType(18, null, MockInputTypes.getDummyInputType(3), 4, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(nine, ten, twentyEight)), null, null);
            case 19:
                return new HierarchyUnitTypeDeviceTypeInputType(19, null, MockInputTypes.getDummyInputType(1), 5, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(one, eleven, twelve, twenty, twentyFoure)), null, null);
            case 20:
                return new HierarchyUnitTypeDeviceTypeInputType(20, null, MockInputTypes.getDummyInputType(2), 5, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(sixteen, seventeen)), null, null);
            case 21:
                return new HierarchyUnitTypeDeviceTypeInputType(21, null, MockInputTypes.getDummyInputType(3), 5, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(nine, ten, twentyEight)), null, null);
            case 22:
                // Entries 22 to 26 all use input type 1 with sensor 1 alone; they differ only in
                // the integer, which is 1, 2 or 3, and in the flag.
                return new HierarchyUnitTypeDeviceTypeInputType(22, null, MockInputTypes.getDummyInputType(1), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
            case 23:
                return new HierarchyUnitTypeDeviceTypeInputType(23, null, MockInputTypes.getDummyInputType(1), 1, true, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
            case 24:
                return new HierarchyUnitTypeDeviceTypeInputType(24, null, MockInputTypes.getDummyInputType(1), 2, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
            case 25:
                return new HierarchyUnitTypeDeviceTypeInputType(25, null, MockInputTypes.getDummyInputType(1), 3, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
            case 26:
                return new HierarchyUnitTypeDeviceTypeInputType(26, null, MockInputTypes.getDummyInputType(1), 1, false, MockSensorTypes.getDummySensorTypes(Arrays.asList(one)), null, null);
        }
        // Ids outside 1 to 26 return null, which the list builder drops.
        return null;
    }

}
