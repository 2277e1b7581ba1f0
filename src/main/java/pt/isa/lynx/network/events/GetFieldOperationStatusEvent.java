/*
 * Carries an array of the network model FieldOperationStatus, which is not the enum of the same
 * name, as its result.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperationStatus;

public class GetFieldOperationStatusEvent extends BaseEvent<FieldOperationStatus[]> {

    public GetFieldOperationStatusEvent(boolean isSuccess, int statusCode, Error error, FieldOperationStatus[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
