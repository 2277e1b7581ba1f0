/*
 * Carries an array of SensorType as its result; the constructor takes the error before the result
 * and swaps them for super.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.SensorType;

public class GetSensorTypeEvent extends BaseEvent<SensorType[]> {

    public GetSensorTypeEvent(boolean isSuccess, int statusCode, Error error, SensorType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
