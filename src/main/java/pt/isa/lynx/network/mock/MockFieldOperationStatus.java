/*
 * Supplies three FieldOperationStatus values, ids 1 to 3, through a lookup by id and a list built
 * from that lookup.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.FieldOperationStatus;

public abstract class MockFieldOperationStatus {

    /**
     * List order follows the ids 1, 2, 3.
     */
    public static List<FieldOperationStatus> getDummyFieldOperationStatus() {
        List<FieldOperationStatus> fieldOperationStatuses = new ArrayList<>();

        fieldOperationStatuses.add(getDummyFieldOperationStatus(1));
        fieldOperationStatuses.add(getDummyFieldOperationStatus(2));
        fieldOperationStatuses.add(getDummyFieldOperationStatus(3));

        return fieldOperationStatuses;
    }

    /**
     * Builds a new object on each call; any id other than 2 or 3, for example 0 or 4, gives the
     * id-1 OPEN status rather than null.
     */
    public static FieldOperationStatus getDummyFieldOperationStatus(int statusId) {
        switch (statusId) {
            case 1:
                return new FieldOperationStatus(1, "OPEN", "Field operation opened");
            case 2:
                return new FieldOperationStatus(2, "CLOSE", "Field operation closed");
            case 3:
                return new FieldOperationStatus(3, "CANCEL", "Field operation canceled. Was not executed for some reason.");
            default:
                return new FieldOperationStatus(1, "OPEN", "Field operation opened");
        }
    }
}
