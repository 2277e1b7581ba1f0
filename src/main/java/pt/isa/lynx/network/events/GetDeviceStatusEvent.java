/*
 * Carries an array of DeviceStatus as its result; the constructor takes the error before the
 * result and swaps them for super.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.DeviceStatus;
import pt.isa.lynx.network.models.Error;

public class GetDeviceStatusEvent extends BaseEvent<DeviceStatus[]> {

    public GetDeviceStatusEvent(boolean isSuccess, int statusCode, Error error, DeviceStatus[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
