/*
 * Carries an array of FieldOperationReason as its result, despite the class name; the constructor
 * takes the error before the result.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperationReason;

public class GetMalfunctionsEvent extends BaseEvent<FieldOperationReason[]> {

    public GetMalfunctionsEvent(boolean isSuccess, int statusCode, Error error, FieldOperationReason[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
