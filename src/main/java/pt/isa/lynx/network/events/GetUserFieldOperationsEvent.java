/*
 * Carries one page of network FieldOperation results; it takes no reason phrase, list or extra
 * parameter, so those keep their BaseEvent defaults.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.FieldOperation;
import pt.isa.lynx.network.models.PaginationEntity;

public class GetUserFieldOperationsEvent extends BaseEvent<PaginationEntity<FieldOperation>> {

    public GetUserFieldOperationsEvent(boolean isSuccess, int statusCode, Error error, PaginationEntity<FieldOperation> result) {
        super(isSuccess, statusCode, result, error);
    }
}
