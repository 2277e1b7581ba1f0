/*
 * Wraps the first three field operation reasons from MockFieldOperationReasons in
 * FieldOperationPossibleReason objects, giving each the same id as its reason and passing null for
 * the other six constructor arguments.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.FieldOperationPossibleReason;
import pt.isa.lynx.network.models.FieldOperationReason;

public class MockFieldOperationPossibleReasons {

    public static List<FieldOperationPossibleReason> getDummyFieldOperationPossibleReasons() {
        List<FieldOperationPossibleReason> fieldOperationPossibleReasons = new ArrayList<>();

        // These lookups never return null, since unknown ids fall back to reason 1, so the getId
        // calls below cannot fail on null.
        FieldOperationReason reason1 = MockFieldOperationReasons.getDummyFieldOperationReason(1);
        FieldOperationReason reason2 = MockFieldOperationReasons.getDummyFieldOperationReason(2);
        FieldOperationReason reason3 = MockFieldOperationReasons.getDummyFieldOperationReason(3);

        fieldOperationPossibleReasons.add(new FieldOperationPossibleReason(reason1.getId(), reason1, null, null, null, null, null, null));
        fieldOperationPossibleReasons.add(new FieldOperationPossibleReason(reason2.getId(), reason2, null, null, null, null, null, null));
        fieldOperationPossibleReasons.add(new FieldOperationPossibleReason(reason3.getId(), reason3, null, null, null, null, null, null));

        return fieldOperationPossibleReasons;
    }
}
