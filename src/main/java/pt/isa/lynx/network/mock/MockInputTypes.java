/*
 * Defines three fixed input types, ids 1 to 3, looked up by id or listed together in id order; the
 * hierarchy mock fetches them by id.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.InputType;

public abstract class MockInputTypes {


    public static List<InputType> getDummyInputTypes() {
        List<InputType> inputTypes = new ArrayList<>();

        inputTypes.add(getDummyInputType(1));
        inputTypes.add(getDummyInputType(2));
        inputTypes.add(getDummyInputType(3));

        return inputTypes;
    }


    /**
     * Any other id, such as 0 or 4, returns null.
     */
    public static InputType getDummyInputType(int id) {
        switch (id) {
            case 1:
                return new InputType(1, "ANALOG", "Input Analog");
            case 2:
                return new InputType(2, "DIGITAL", "Input Digital");
            case 3:
                return new InputType(3, "CURRENT", "Input Current");
        }
        return null;
    }


}
