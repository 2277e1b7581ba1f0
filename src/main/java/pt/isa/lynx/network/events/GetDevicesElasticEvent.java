/*
 * Carries one page of Device results, along with a field string and an extra parameter that the
 * caller supplies and the event carries back unchanged.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Device;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.PaginationEntity;

public class GetDevicesElasticEvent extends BaseEvent<PaginationEntity<Device>> {

    public GetDevicesElasticEvent(boolean isSuccess, int statusCode, Error error, PaginationEntity<Device> result, String field, Object extraParameter) {
        super(isSuccess, statusCode, result, error, field, extraParameter);
    }
}
