/*
 * Builds sensor type fixtures for tests, each identified by an integer id and carrying a list of
 * tag types obtained from MockTagTypes.getTagTypes. getDummySensorType maps one id to a new
 * SensorType through a switch and returns null for ids it does not handle. The no-argument
 * getDummySensorTypes lists every handled id, and the list overload maps ids chosen by the caller
 * and drops unknown ones. Every call constructs new SensorType and TagType objects, so the results
 * of separate calls share no instances.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.isa.lynx.network.models.SensorType;

/**
 * Class to populate dummy SensorTypes (used for testing purposes).
 *
 */
public abstract class MockSensorTypes {

    /**
     * Returns a list of dummy mock sensor types.
     *
     * @return the list of dummy mock sensor types.
     */
    public static List<SensorType> getDummySensorTypes() {
        // Collects the 26 ids that the switch handles: 1, then 5 through 29. Ids 2, 3 and 4 are
        // not listed because getDummySensorType has no case for them and would return null for
        // them.
        List<SensorType> mockSensorTypes = new ArrayList<>();
        mockSensorTypes.add(getDummySensorType(1));
        // The sequence jumps from 1 to 5 here. To add an id in that gap, first add a matching
        // switch case, or the list gains a null entry.
        mockSensorTypes.add(getDummySensorType(5));
        mockSensorTypes.add(getDummySensorType(6));
        mockSensorTypes.add(getDummySensorType(7));
        mockSensorTypes.add(getDummySensorType(8));
        mockSensorTypes.add(getDummySensorType(9));
        mockSensorTypes.add(getDummySensorType(10));
        mockSensorTypes.add(getDummySensorType(11));
        mockSensorTypes.add(getDummySensorType(12));
        mockSensorTypes.add(getDummySensorType(13));
        mockSensorTypes.add(getDummySensorType(14));
        mockSensorTypes.add(getDummySensorType(15));
        mockSensorTypes.add(getDummySensorType(16));
        mockSensorTypes.add(getDummySensorType(17));
        mockSensorTypes.add(getDummySensorType(18));
        mockSensorTypes.add(getDummySensorType(19));
        mockSensorTypes.add(getDummySensorType(20));
        mockSensorTypes.add(getDummySensorType(21));
        mockSensorTypes.add(getDummySensorType(22));
        mockSensorTypes.add(getDummySensorType(23));
        mockSensorTypes.add(getDummySensorType(24));
        mockSensorTypes.add(getDummySensorType(25));
        mockSensorTypes.add(getDummySensorType(26));
        mockSensorTypes.add(getDummySensorType(27));
        mockSensorTypes.add(getDummySensorType(28));
        mockSensorTypes.add(getDummySensorType(29));
        // The list is newly built on each call and stays in the order the ids were added.
        return mockSensorTypes;
    }

    /**
     * Returns the dummy sensor type with the id.
     *
     * @return the sensor type.
     */
    public static SensorType getDummySensorType(int sensorTypeId) {
        // There is no default branch: any id without a case, such as 0, 2 or 30, leaves the switch
        // and reaches the final return of null.
        switch (sensorTypeId) {
            case 1:
                // Id 1 carries six tag types (ids 1, 18, 19, 20, 21 and 22), the longest list in
                // the switch. getTagTypes turns each of these ids into a new TagType, in that
                // order.
                return new SensorType(
                        1,
                        "RochesterJunior",
                        "Rochester Junior",
                        "R",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18, 19, 20, 21, 22))
                );
            case 5:
                // Id 5 is the only case whose numeric pair is 0 and 65535; every other case passes
                // 0 and 100.
                return new SensorType(
                        5,
                        "TensaoGenerico",
                        "Generic Voltage",
                        "V",
                        0,
                        65535,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 6:
                // From here on, most cases pass Arrays.asList(1, 18), which gives a two-element
                // tag type list; only ids 22 and 23 add a third id.
                return new SensorType(
                        6,
                        "RochesterSenior",
                        "Rochester Senior",
                        "S",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 7:
                return new SensorType(
                        7,
                        "Magnetel",
                        "Magnetel",
                        "H",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            // No two cases share the same single-letter fourth argument, so each of the 26 handled
            // ids has its own letter.
            case 8:
                return new SensorType(
                        8,
                        "Cabeco",
                        "Cabeco",
                        "C",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 9:
                return new SensorType(
                        9,
                        "Corrente4_20mA",
                        "Current 4-20mA",
                        "I",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 10:
                return new SensorType(
                        10,
                        "Corrente0_20mA",
                        "Current 0-20mA",
                        "J",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 11:
                return new SensorType(
                        11,
                        "Pressao2_5bar",
                        "Pressure 2.5bar",
                        "Q",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 12:
                return new SensorType(
                        12,
                        "Pressao6bar",
                        "Pressure 6bar",
                        "L",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 13:
                return new SensorType(
                        13,
                        "Pressao16bar",
                        "Pressure 16bar",
                        "P",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 14:
                return new SensorType(
                        14,
                        "Pressao25bar",
                        "Pressure 25bar",
                        "O",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 15:
                return new SensorType(
                        15,
                        "Digital",
                        "Digital",
                        "D",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 16:
                return new SensorType(
                        16,
                        "Contador",
                        "Counter",
                        "M",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 17:
                return new SensorType(
                        17,
                        "Netmeter",
                        "Netmeter",
                        "N",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            // The sensor type ids and the ids inside each tag list are looked up by different
            // factories, so sensor type 18 and tag type 18 are separate objects of different
            // classes.
            case 18:
                return new SensorType(
                        18,
                        "Temperatura",
                        "Temperature",
                        "T",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 19:
                return new SensorType(
                        19,
                        "Bateria",
                        "Battery",
                        "B",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 20:
                return new SensorType(
                        20,
                        "Moeda",
                        "Coin",
                        "G",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 21:
                return new SensorType(
                        21,
                        "Ultrasonico",
                        "Ultrasound",
                        "U",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 22:
                // Id 22 adds tag type 19 to the common pair 1 and 18.
                return new SensorType(
                        22,
                        "CKON",
                        "CKON",
                        "K",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18, 19))
                );
            case 23:
                // Id 23 adds tag type 20 instead, so its list is 1, 18 and 20.
                return new SensorType(
                        23,
                        "Tabela",
                        "Table",
                        "X",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18, 20))
                );
            case 24:
                return new SensorType(
                        24,
                        "Pressao0_5V",
                        "Pressure 0-5V",
                        "E",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 25:
                return new SensorType(
                        25,
                        "Cotrako",
                        "Cotrako",
                        "A",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 26:
                return new SensorType(
                        26,
                        "PressaoGALP",
                        "Pressure GALP",
                        "F",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 27:
                return new SensorType(
                        27,
                        "SmartMeter",
                        "SmartMeter",
                        "W",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 28:
                return new SensorType(
                        28,
                        "CorrenteDigital",
                        "Digital Current",
                        "Y",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
            case 29:
                // Id 29 is the highest handled id and the last one added by the no-argument
                // getDummySensorTypes.
                return new SensorType(
                        29,
                        "Contador5V",
                        "5V Counter",
                        "Z",
                        0,
                        100,
                        MockTagTypes.getTagTypes(Arrays.asList(1, 18))
                );
        }
        // Reached only when the switch found no case. The list overload relies on this null to
        // skip unknown ids.
        return null;
    }

    /**
     * Returns a list of dummy mock sensor types given their ids.
     *
     * @param sensorTypeIds the list of ids.
     * @return the list of dummy mock sensor types.
     */
    public static List<SensorType> getDummySensorTypes(List<Integer> sensorTypeIds) {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null before iterating.
        if(sensorTypeIds == null || sensorTypeIds.isEmpty()) {
            return null;
        }
        List<SensorType> mockSensorTypes = new ArrayList<>();
        // Each Integer is unboxed into the int loop variable, so a null element in the list throws
        // NullPointerException. Duplicates are kept: the ids 5 and 5 yield two distinct SensorType
        // objects.
        for(final int sensorTypeId: sensorTypeIds) {
            SensorType sensorType = MockSensorTypes.getDummySensorType(sensorTypeId);
            // Unknown ids are dropped without notice. For the ids 1, 2 and 5, id 2 has no case, so
            // the result holds two entries, for ids 1 and 5.
            if(sensorType != null) {
                mockSensorTypes.add(sensorType);
            }
        }
        // An input made only of unknown ids, such as 2 and 3, returns an empty list, unlike null
        // or empty input, which returns null.
        return mockSensorTypes;
    }
}
