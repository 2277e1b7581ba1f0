/*
 * Holds the mock catalogue of measurement point attribute keys, each with a code, a label, a
 * regular expression pattern and a key type fetched from MockKeyTypes by id.
 * getDummyMeasurementPointAttributeKeys lists ids 1 to 19 by calling the single-key builder. That
 * builder makes a new object on every call, so callers such as the type mapping helper can set
 * permissions on their copy without affecting others.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.MeasurementPointAttributeKey;

public abstract class MockMeasurementPointAttributeKey {
    /**
     * Each id from 1 to 19 appears once, so the list holds 19 keys and each key sits at position
     * id minus one. A key added to the switch also needs a line here to be listed.
     */
    public static List<MeasurementPointAttributeKey> getDummyMeasurementPointAttributeKeys() {
        List<MeasurementPointAttributeKey> measurementPointAttributeKeys = new ArrayList<>();
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(1));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(2));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(3));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(4));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(5));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(6));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(7));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(8));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(9));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(10));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(11));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(12));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(13));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(14));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(15));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(16));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(17));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(18));
        measurementPointAttributeKeys.add(getDummyMeasurementPointAttributeKey(19));
        return measurementPointAttributeKeys;
    }

    /**
     * Each case passes id itself, so the key's id equals the requested one. Every branch, the
     * default included, passes the NUL char '\0' as the last argument; permissions are set later
     * with setPermission where they are needed.
     */
    public static MeasurementPointAttributeKey getDummyMeasurementPointAttributeKey(int id) {
        switch (id) {
            // ^[1-9][0-9]*$ accepts whole numbers with no sign and no leading zero: 250 matches,
            // while 0, 025 and 2.5 do not. Keys using this pattern get key type 1.
            case 1:
                return new MeasurementPointAttributeKey(id, "CAPACITY", "Tank Capacity", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 2:
                return new MeasurementPointAttributeKey(id, "LIQUID_DENSITY", "Liquid Density", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 3:
                return new MeasurementPointAttributeKey(id, "TANK_HEIGHT", "Tank Height", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 4:
                // ^[a-zA-Z]*$ admits only ASCII letters, so a value with digits, spaces or
                // accents, such as "Diesel 2", fails.
                return new MeasurementPointAttributeKey(id, "MEASUREMENT_UNIT", "Measurement Unit", "^[a-zA-Z]*$", MockKeyTypes.getDummyKeyType(6), '\0');
            case 5:
                return new MeasurementPointAttributeKey(id, "AVG_CONSUMPTION", "Avg consumption", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 6:
                return new MeasurementPointAttributeKey(id, "SUPPLY_VALUE", "Supply consumption", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 7:
                return new MeasurementPointAttributeKey(id, "ABSOLUT_DAILY_CONSUMPTION_PERCENTAGE", "Absolute Daily consumption percentage", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 8:
                return new MeasurementPointAttributeKey(id, "TANK_CAPACITY_MIN", "Tank min capacity", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 9:
                return new MeasurementPointAttributeKey(id, "TANK_CAPACITY_MAX", "Tank max capacity", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 10:
                return new MeasurementPointAttributeKey(id, "REPLENISHMENT_FORECAST", "Replenishment forecast", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 11:
                return new MeasurementPointAttributeKey(id, "DAILY_CONSUMPTION_PERCENTAGE", "Daily consumption percentage", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 12:
                return new MeasurementPointAttributeKey(id, "LEGACY_ID", "Legacy Id (dep_id)", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');
            case 13:
                return new MeasurementPointAttributeKey(id, "LEGACY_DB", "Name of database migrated", "^[a-zA-Z]*$", MockKeyTypes.getDummyKeyType(3), '\0');
            case 14:
                return new MeasurementPointAttributeKey(id, "NR_MANUFACTURING", "Fabric Name", "^[a-zA-Z]*$", MockKeyTypes.getDummyKeyType(3), '\0');
            case 15:
                // Allows an optional sign and a decimal part with digits on both sides: -3.5 and 7
                // match, while .5 and 3. do not.
                return new MeasurementPointAttributeKey(id, "ATTRIBUTE_DECIMAL", "To test decimal..", "^[+-]?(([0-9]+)|([0-9]+\\.[0-9]+))$", MockKeyTypes.getDummyKeyType(2), '\0');
            case 16:
                // Accepts an unsigned integer or decimal: 12 and 12.05 match, while -1 and 12. do
                // not.
                return new MeasurementPointAttributeKey(id, "INITIAL_VALUE", "Initial Value", "^\\d+(?:\\.\\d+)?$", MockKeyTypes.getDummyKeyType(2), '\0');
            case 17:
                // The lookahead (?=.*[1-9]) requires at least one nonzero digit anywhere, so 0 and
                // 0.00 fail while 0.5 and 10 pass; otherwise it matches an unsigned decimal as key
                // 16 does. Key 19 reuses this pattern.
                return new MeasurementPointAttributeKey(id, "CONVERSION_FACTOR", "Conversion Factor", "^(?=.*[1-9])\\d+(?:\\.\\d+)?$", MockKeyTypes.getDummyKeyType(2), '\0');
            case 18:
                return new MeasurementPointAttributeKey(id, "PRODUCT", "Product Inside The Tank", "^[a-zA-Z]*$", MockKeyTypes.getDummyKeyType(6), '\0');
            case 19:
                return new MeasurementPointAttributeKey(id, "ULLAGE", "Free Volume", "^(?=.*[1-9])\\d+(?:\\.\\d+)?$", MockKeyTypes.getDummyKeyType(2), '\0');

            // Any other id, such as 0 or 20, falls back to a copy of the CAPACITY key with its id
            // forced to 1. The result is therefore never null, unlike the attribute builder, which
            // returns null for unknown ids.
            default:
                return new MeasurementPointAttributeKey(1, "CAPACITY", "Tank Capacity", "^[1-9][0-9]*$", MockKeyTypes.getDummyKeyType(1), '\0');

        }
    }
}
