/*
 * Builds tag type fixtures for tests, numbered 1 to 22, each a new TagType made of an id, a code
 * string, a display label and a null fourth argument. getDummyTagType maps an id to an object and
 * returns null outside 1 to 22. getDummyTagTypes lists all 22 in id order, and getTagTypes maps a
 * list of ids from the caller; MockSensorTypes uses it to attach tag types to each sensor type.
 * Every call creates new objects.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.TagType;

/**
 * Class to populate dummy TagTypes (used for testing purposes).
 *
 */
public abstract class MockTagTypes {

    /**
     * Returns a list of dummy mock tag types.
     *
     * @return the list of dummy mock tag types.
     */
    public static List<TagType> getDummyTagTypes() {
        // Adds ids 1 to 22 in order, matching every case of the switch, so the returned list has
        // 22 entries and no null.
        List<TagType> mockTagType = new ArrayList<>();
        mockTagType.add(getDummyTagType(1));
        mockTagType.add(getDummyTagType(2));
        mockTagType.add(getDummyTagType(3));
        mockTagType.add(getDummyTagType(4));
        mockTagType.add(getDummyTagType(5));
        mockTagType.add(getDummyTagType(6));
        mockTagType.add(getDummyTagType(7));
        mockTagType.add(getDummyTagType(8));
        mockTagType.add(getDummyTagType(9));
        mockTagType.add(getDummyTagType(10));
        mockTagType.add(getDummyTagType(11));
        mockTagType.add(getDummyTagType(12));
        mockTagType.add(getDummyTagType(13));
        mockTagType.add(getDummyTagType(14));
        mockTagType.add(getDummyTagType(15));
        mockTagType.add(getDummyTagType(16));
        mockTagType.add(getDummyTagType(17));
        mockTagType.add(getDummyTagType(18));
        mockTagType.add(getDummyTagType(19));
        mockTagType.add(getDummyTagType(20));
        mockTagType.add(getDummyTagType(21));
        mockTagType.add(getDummyTagType(22));
        return mockTagType;
    }

    /**
     * Returns the dummy tag type with the id.
     *
     * @return the tag type.
     */
    public static TagType getDummyTagType(int tagTypeId) {
        // There is no default branch: ids below 1 or above 22 fall out of the switch to the null
        // return.
        switch (tagTypeId) {
            // Tag type 1 appears in the tag list of every sensor type built by MockSensorTypes.
            case 1:
                return new TagType(
                    1,
                    "ACTIVE_ENERGY",
                    "Active Energy (kWh)",
                    null);
            case 2:
                return new TagType(
                    2,
                    "ACTIVE_POWER",
                    "Active Power (kW)",
                    null);
            // Code strings are not all plain identifiers. This one contains a slash and a space,
            // and ids 5, 16 and 18 contain a percent sign, so code that splits or matches codes
            // must allow for these characters.
            case 3:
                return new TagType(
                    3,
                    "ACTUATION_ON/ OFF",
                    "Actuation (On/Off)",
                    null);
            case 4:
                return new TagType(
                    4,
                    "ATMOSPHERIC_PRESSURE",
                    "Atmospheric Pressure (On/Off)",
                    null);
            case 5:
                return new TagType(
                    5,
                    "BATTERY_LEVEL_%",
                    "Battery Level (%)",
                    null);
            case 6:
                return new TagType(
                    6,
                    "BATTERY_LEVEL_V",
                    "Battery Level (V)",
                    null);
            case 7:
                return new TagType(
                    7,
                    "BITMAP",
                    "Bitmap (mBit)",
                    null);
            case 8:
                return new TagType(
                    8,
                    "CARBONE_DIOXIDE_1PPM",
                    "Carbon Dioxide (1ppm)",
                    null);
            case 9:
                return new TagType(
                    9,
                    "ENERGY_COUNTER",
                    "Energy Counter (kWh)",
                    null);
            case 10:
                return new TagType(
                    10,
                    "FREQUENCY_HZ",
                    "Frequency (Hz)",
                    null);
            case 11:
                return new TagType(
                    11,
                    "COUNTER_M3",
                    "Counter (m3)",
                    null);
            case 12:
                return new TagType(
                    12,
                    "LINK_QUALITY_INDICATOR_LQI",
                    "Link Quality Indicator (LQI)",
                    null);
            case 13:
                return new TagType(
                    13,
                    "ILLUMINANCE_LUX",
                    "Illuminance (lux)",
                    null);
            case 14:
                return new TagType(
                    14,
                    "OPERATION_MODE",
                    "Operation Mode (n/a)",
                    null);
            case 15:
                return new TagType(
                    15,
                    "POWER_FACTOR",
                    "Power Factor (n/a)",
                    null);
            case 16:
                return new TagType(
                    16,
                    "RELATIVE_HUMIDITY_%",
                    "Relative Humidity (%)",
                    null);
            case 17:
                return new TagType(
                    17,
                    "SMOKE_LEVEL",
                    "Smoke Level (%)",
                    null);
            // Tag type 18 is also in the tag list of every sensor type, and MockTags uses it for
            // each of its tags.
            case 18:
                return new TagType(
                    18,
                    "TANK_LEVEL_%",
                    "Tank Level (%)",
                    null);
            case 19:
                // Both the code and the label contain a non-ASCII character, written in source as
                // a Unicode escape, so any string compared against them must contain the same
                // character.
                return new TagType(
                    19,
                    "TEMPERATURE_\u00baC",
                    "Temperature (\u00b0)",
                    null);
            case 20:
                return new TagType(
                    20,
                    "VOLTAGE_V",
                    "Voltage (V)",
                    null);
            case 21:
                return new TagType(
                    21,
                    "WIND_SPEED",
                    "Wind Speed (km/h)",
                    null);
            case 22:
                return new TagType(
                    22,
                    "PRESSURE_BARS",
                    "Pressure (mBar)",
                    null);
        }
        // Reached only for ids with no case; getTagTypes depends on this null to skip them.
        return null;
    }

    /**
     * Returns a list of dummy tag types.
     *
     * @param tagTypeIds a list of tag type ids.
     * @return returns a list of dummy tag types.
     */
    public static List<TagType> getTagTypes(List<Integer> tagTypeIds) {
        // Null or empty input yields null, not an empty list. MockSensorTypes always passes a
        // non-empty list, so its sensor types never receive null from this check.
        if(tagTypeIds == null || tagTypeIds.isEmpty()) {
            return null;
        }
        List<TagType> tagTypes = new ArrayList<>();
        // Unboxing each Integer into the int loop variable throws NullPointerException on a null
        // element. Duplicate ids give separate TagType objects.
        for(final int tagTypeId: tagTypeIds) {
            TagType tagType =  getDummyTagType(tagTypeId);
            // Unknown ids are skipped: for the ids 1, 18 and 40, the result has two entries.
            if(tagType != null) {
                tagTypes.add(tagType);
            }
        }
        // The order follows the input list, so the ids 18 then 1 return the tank level type first.
        return tagTypes;
    }
}
