/*
 * Defines nine key types, each a code, a label and a validation regular expression, looked up by
 * id or listed in id order.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.KeyType;

public abstract class MockKeyTypes {


    public static List<KeyType> getDummyKeyTypes() {
        List<KeyType> keyTypes = new ArrayList<>();

        keyTypes.add(getDummyKeyType(1));
        keyTypes.add(getDummyKeyType(2));
        keyTypes.add(getDummyKeyType(3));
        keyTypes.add(getDummyKeyType(4));
        keyTypes.add(getDummyKeyType(5));
        keyTypes.add(getDummyKeyType(6));
        keyTypes.add(getDummyKeyType(7));
        keyTypes.add(getDummyKeyType(8));
        keyTypes.add(getDummyKeyType(9));

        return keyTypes;
    }


    /**
     * Ids outside 1 to 9 return null; LIST carries a null pattern, so a caller compiling patterns
     * must check for null.
     */
    public static KeyType getDummyKeyType(int id) {
        switch (id) {
            case 1:
                return new KeyType(1, "INTEGER", "Integer number", "^[+-]?[0-9]+$");
            case 2:
                // Requires digits on both sides of a point: "-3.25" and "+7" match, while "3." and
                // ".5" do not.
                return new KeyType(2, "DECIMAL", "Decimal number", "^[+-]?(([0-9]+)|([0-9]+\\.[0-9]+))$");
            case 3:
                return new KeyType(3, "STRING", "String", "^.+$");
            case 4:
                // Accepts 0 to 127: 0?[0-9]?[0-9] covers 0 to 99 with an optional leading zero
                // such as 007, 1[01][0-9] covers 100 to 119 and 12[0-7] covers 120 to 127; the
                // hour bitmask reuses this pattern.
                return new KeyType(4, "WEEK_BITMASK", "Week BitMask", "^(0?[0-9]?[0-9]|1[01][0-9]|12[0-7])$");
            case 5:
                return new KeyType(5, "HOUR_BITMASK", "Hour BitMask", "^(0?[0-9]?[0-9]|1[01][0-9]|12[0-7])$");
            case 6:
                return new KeyType(6, "LIST", "List of options", null);
            case 7:
                return new KeyType(7, "BOOLEAN", "Boolean value", "^0|1$");
            case 8:
                return new KeyType(8, "HEXA", "Hexadecimal value", "0[xX][0-9a-fA-F]+");
            case 9:
                return new KeyType(9, "QUERY", "Query value", "");
        }
        return null;
    }


}
