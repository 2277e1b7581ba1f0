/*
 * Carries an array of FieldOperationType as its result; the reason phrase is empty and the list,
 * field and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperationType;

public class GetFieldOperationTypesEvent extends BaseEvent<FieldOperationType[]> {

    public GetFieldOperationTypesEvent(boolean isSuccess, int statusCode, Error error, FieldOperationType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
