/*
 * Carries an array of DeviceType as its result; the constructor takes the error before the result
 * and swaps them for super.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.DeviceType;
import pt.isa.lynx.network.models.Error;

public class GetDeviceTypesEvent extends BaseEvent<DeviceType[]> {

    public GetDeviceTypesEvent(boolean isSuccess, int statusCode, Error error, DeviceType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
