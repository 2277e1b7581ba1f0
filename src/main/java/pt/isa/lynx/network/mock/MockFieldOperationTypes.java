/*
 * Supplies three FieldOperationType models, ids 1 to 3, through a lookup by id and a list built
 * from that lookup. Their codes come from the matching constants of the local storage
 * FieldOperationType enum.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.FieldOperationType;

public abstract class MockFieldOperationTypes {

    /**
     * Each code is the toString result of an enum constant, so renaming a constant changes the
     * code string. Any id other than 2 or 3 falls back to the id-1 installation type.
     */
    public static FieldOperationType getDummyFieldOperationType(int fieldOperationTypeId) {
        switch (fieldOperationTypeId) {
            case 1:
                // The enum is written fully qualified because the simple name FieldOperationType
                // here refers to the imported model class.
                return new FieldOperationType(1, pt.isa.lynx.localstorage.enums.FieldOperationType.INSTALLATION.toString(), "Installation");
            case 2:
                return new FieldOperationType(2, pt.isa.lynx.localstorage.enums.FieldOperationType.MAINTENANCE.toString(), "Maintenance");
            case 3:
                return new FieldOperationType(3, pt.isa.lynx.localstorage.enums.FieldOperationType.REMOVE_TELEMETRY.toString(), "Remove Telemetry");
            default:
                return new FieldOperationType(1, pt.isa.lynx.localstorage.enums.FieldOperationType.INSTALLATION.toString(), "Installation");
        }
    }


    public static List<FieldOperationType> getDummyFieldOperationTypes() {
        List<FieldOperationType> fieldOperationTypes = new ArrayList<>();

        fieldOperationTypes.add(getDummyFieldOperationType(1));
        fieldOperationTypes.add(getDummyFieldOperationType(2));
        fieldOperationTypes.add(getDummyFieldOperationType(3));

        return fieldOperationTypes;
    }

}
