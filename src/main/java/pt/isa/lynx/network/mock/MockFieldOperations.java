/*
 * Builds a fixed page of three field operations for mock network responses. Each operation takes
 * its type from MockFieldOperationTypes, its site from MockSite and its possible reasons from
 * MockFieldOperationPossibleReasons. The array is then wrapped in a PaginationEntity with constant
 * paging values.
 */
package pt.isa.lynx.network.mock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pt.isa.lynx.network.models.CancelFieldOperation;
import pt.isa.lynx.network.models.CloseJob;
import pt.isa.lynx.network.models.FieldOperation;
import pt.isa.lynx.network.models.FieldOperationPossibleReason;
import pt.isa.lynx.network.models.PaginationEntity;

public abstract class MockFieldOperations {

    public static PaginationEntity<FieldOperation> getDummyFieldOperations() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        simpleDateFormat.setCalendar(calendar);

        // The reason list is fetched once and passed to all three operations, so they are all
        // built from the same list object.
        List<FieldOperationPossibleReason> possibleReasonList = MockFieldOperationPossibleReasons.getDummyFieldOperationPossibleReasons();
        // Length 3 matches the three assignments below; adding an operation means enlarging the
        // array, or the extra index throws ArrayIndexOutOfBoundsException.
        FieldOperation fieldOperations[] = new FieldOperation[3];

        // Descriptions carry inline HTML tags and &nbsp; entities, so whatever displays them must
        // handle markup rather than plain text.
        fieldOperations[0] = new FieldOperation(1,
                MockFieldOperationTypes.getDummyFieldOperationType(1),
                "2016-09-29T23:00:00",
                "",
                null,
                null,
                possibleReasonList,
                "detailed information from <strong><span style=\"text-decoration:underline;\">JAFFLE</span></strong>",
                "",
                MockSite.getDummySite(1));

        fieldOperations[1] = new FieldOperation(2,
                MockFieldOperationTypes.getDummyFieldOperationType(2),
                "2016-09-29T23:00:00",
                "",
                null,
                null,
                possibleReasonList,
                "it is a maintenance",
                "",
                MockSite.getDummySite(2));

        // The third operation reuses type 1 like the first, so field operation types are not
        // unique across the page.
        fieldOperations[2] = new FieldOperation(3,
                MockFieldOperationTypes.getDummyFieldOperationType(1),
                "2016-11-09T00:00:00",
                "",
                null,
                null,
                possibleReasonList,
                "install the&nbsp;<span style=\"text-decoration:underline;\"><strong>unit</strong></span>...",
                "",
                MockSite.getDummySite(3));

        // The paging values are literals, not derived from the array, so changing the number of
        // operations leaves them unchanged.
        return new PaginationEntity<>(fieldOperations, 1, false, false, true, true, 2, 2, 1, 2, 2);

    }

    public static FieldOperation getDummyFieldOperation(int id) {
        return null;
    }

    public static CloseJob getDummyCloseJob(int id) {

        return null;
    }

    public static CancelFieldOperation getDummyCancelJob(int id) {

        return null;
    }
}
