/*
 * Reports the outcome of rejecting field operations, carrying the local FieldOperation list, the
 * index concerned and a reason phrase.
 */
package pt.isa.lynx.network.events;

import java.util.List;

import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.network.models.Error;

public class RejectFieldOperationsEvent extends BaseEvent<FieldOperation> {

    public RejectFieldOperationsEvent(boolean isSuccess, int statusCode, String reasonPhrase, Error error, List<FieldOperation> list, int actualListIndex) {
        // This class takes no result argument, so getResult on it is always null.
        super(isSuccess, statusCode, reasonPhrase, null, error, list, actualListIndex);
    }
}
