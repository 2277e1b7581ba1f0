/*
 * Reports the outcome of closing a job: a network FieldOperation result, a reason phrase, and the
 * local FieldOperation list with the index concerned.
 */
package pt.isa.lynx.network.events;

import java.util.List;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperation;

public class CloseJobEvent extends BaseEvent<FieldOperation> {

    public CloseJobEvent(boolean isSuccess, int statusCode, String reasonPhrase, Error error, FieldOperation result, List<pt.isa.lynx.localstorage.models.FieldOperation> list, int actualListIndex) {
        super(isSuccess, statusCode, reasonPhrase, result, error, list, actualListIndex);
    }
}
