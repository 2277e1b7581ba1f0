/*
 * Supplies fixed unit type records, each built from an id, a code, a display name, a hardware-id
 * regular expression and a protocol taken from MockUnitProtocols. getDummyUnitTypes gathers every
 * type by calling getDummyUnitType once per id, so each record is defined only in the switch.
 * Types share protocol objects only through what MockUnitProtocols.getDummyUnitProtocol returns,
 * and every type is built with null as its last constructor argument. Adding a type requires both
 * a new case in the switch and a new call in the list method, or the list will silently omit it.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.UnitType;

public abstract class MockUnitTypes {

    /**
     * Returns the 24 types in id order, 1 to 24, as a new list each time. Because it relies on
     * getDummyUnitType, an id with no matching case would add a null element rather than fail.
     */
    public static List<UnitType> getDummyUnitTypes() {
        List<UnitType> list = new ArrayList<>();
        list.add(getDummyUnitType(1));
        list.add(getDummyUnitType(2));
        list.add(getDummyUnitType(3));
        list.add(getDummyUnitType(4));
        list.add(getDummyUnitType(5));
        list.add(getDummyUnitType(6));
        list.add(getDummyUnitType(7));
        list.add(getDummyUnitType(8));
        list.add(getDummyUnitType(9));
        list.add(getDummyUnitType(10));
        list.add(getDummyUnitType(11));
        list.add(getDummyUnitType(12));
        list.add(getDummyUnitType(13));
        list.add(getDummyUnitType(14));
        list.add(getDummyUnitType(15));
        list.add(getDummyUnitType(16));
        list.add(getDummyUnitType(17));
        list.add(getDummyUnitType(18));
        list.add(getDummyUnitType(19));
        list.add(getDummyUnitType(20));
        list.add(getDummyUnitType(21));
        list.add(getDummyUnitType(22));
        list.add(getDummyUnitType(23));
        list.add(getDummyUnitType(24));
        return list;
    }

    /**
     * Maps an id to a newly built UnitType on each call. Ids 1 to 9 and 18 to 21 use protocol 1,
     * ids 10 to 17 use protocol 2, ids 22 and 23 use protocol 5, and id 24 uses protocol 4.
     */
    public static UnitType getDummyUnitType(int id) {
        switch (id) {
            case 1:
                // The pattern "^[0-9]{15}$" accepts exactly fifteen decimal digits and nothing
                // else. For example, "123456789012345" matches, but a fourteen-digit or
                // sixteen-digit string does not.
                return new UnitType(1, "CLOG", "c.Log", "^[0-9]{15}$", MockUnitProtocols.getDummyUnitProtocol(1),
                        null);
            case 2:
                return new UnitType(2, "CLOG_500", "c.Log 500", "^[0-9]{15}$", MockUnitProtocols.getDummyUnitProtocol(1),
                        null);
            case 3:
                // This is the only type whose pattern differs among the numeric ones: the hardware
                // id must start with an uppercase C followed by exactly fourteen digits, fifteen
                // characters in all.
                return new UnitType(3, "CLOG_500_CDMA", "c.Log 500 CDMA", "^C[0-9]{14}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 4:
                return new UnitType(4, "ILOGGER_V2", "iLogger V2", "^[0-9]{15}$", MockUnitProtocols.getDummyUnitProtocol(1),
                        null);
            case 5:
                return new UnitType(5, "ILOGGER_V5", "iLogger V5", "^[0-9]{15}$", MockUnitProtocols.getDummyUnitProtocol(1),
                        null);
            case 6:
                return new UnitType(6, "ILOGGER_V6", "iLogger V6", "^[0-9]{15}$", MockUnitProtocols.getDummyUnitProtocol(1),
                        null);
            case 7:
                return new UnitType(7, "ILOGGER_V2_EXTERNAL_POWER", "iLogger V2 External Power", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 8:
                return new UnitType(8, "ILOGGER_V5_EXTERNAL_POWER", "iLogger V5 External Power", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 9:
                return new UnitType(9, "ILOGGER_V6_EXTERNAL_POWER", "iLogger V6 External Power", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 10:
                // Ids 10 through 17 repeat the model variants of ids 1 to 9 but are tied to
                // protocol 2 instead of protocol 1.
                return new UnitType(10, "CLOG_REPSOL", "c.Log Repsol", "^[0-9]{15}$", MockUnitProtocols.getDummyUnitProtocol(2),
                        null);
            case 11:
                return new UnitType(11, "CLOG_500_REPSOL", "c.Log 500 Repsol", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(2), null);
            case 12:
                return new UnitType(12, "ILOGGER_V2_REPSOL", "iLogger V2 Repsol", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(2), null);
            case 13:
                return new UnitType(13, "ILOGGER_V5_REPSOL", "iLogger V5 Repsol", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(2), null);
            case 14:
                return new UnitType(14, "ILOGGER_V6_REPSOL", "iLogger V6 Repsol", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(2), null);
            case 15:
                return new UnitType(15, "ILOGGER_V2_EXTERNAL_POWER_REPSOL", "iLogger V2 External Power Repsol", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(2), null);
            case 16:
                return new UnitType(16, "ILOGGER_V5_EXTERNAL_POWER_REPSOL", "iLogger V5 External Power Repsol", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(2), null);
            case 17:
                return new UnitType(17, "ILOGGER_V6_EXTERNAL_POWER_REPSOL", "iLogger V6 External Power Repsol", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(2), null);
            case 18:
                // Ids 18 to 21 return to protocol 1 and keep the fifteen-digit hardware id format.
                return new UnitType(18, "ILOGGER_V5_AMR", "iLogger V5 AMR", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 19:
                return new UnitType(19, "ILOGGER_V6_AMR", "iLogger V6 AMR", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 20:
                return new UnitType(20, "ILOGGER_V5_AMR_EXTERNAL_POWER", "iLogger V5 AMR External Power", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 21:
                return new UnitType(21, "ILOGGER_V6_AMR_EXTERNAL_POWER", "iLogger V6 AMR External Power", "^[0-9]{15}$",
                        MockUnitProtocols.getDummyUnitProtocol(1), null);
            case 22:
                // The pattern accepts six pairs of hex digits in either case, separated by a
                // single separator that must be "-" or ":". The backreference \1 forces every
                // separator to match the first one, so "0A:1B:2C:3D:4E:5F" matches but
                // "0A:1B-2C:3D:4E:5F" does not.
                return new UnitType(22, "SQUID_LINK", "Squid Link",
                        "^[0-9A-Fa-f]{2}([-:])([0-9A-Fa-f]{2}\\1){4}[0-9A-Fa-f]{2}$",
                        MockUnitProtocols.getDummyUnitProtocol(5), null);
            case 23:
                return new UnitType(23, "SIGFOX", "SigFox",
                        "^[0-9A-Fa-f]{2}([-:])([0-9A-Fa-f]{2}\\1){4}[0-9A-Fa-f]{2}$",
                        MockUnitProtocols.getDummyUnitProtocol(5), null);
            case 24:
                // Uses the same six-pair hex pattern as ids 22 and 23, but takes protocol 4.
                return new UnitType(24, "CLOOGY", "Cloogy", "^[0-9A-Fa-f]{2}([-:])([0-9A-Fa-f]{2}\\1){4}[0-9A-Fa-f]{2}$",
                        MockUnitProtocols.getDummyUnitProtocol(4), null);
        }

        // Any id outside 1 to 24, including zero and negative values, gets null, so callers must
        // check the result before using it.
        return null;
    }
}
