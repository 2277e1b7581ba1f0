/*
 * Carries an array of MeasurementUnit as its result; the reason phrase is empty and the list,
 * field and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.MeasurementUnit;

public class GetMeasurementUnitsEvent extends BaseEvent<MeasurementUnit[]> {

    public GetMeasurementUnitsEvent(boolean isSuccess, int statusCode, Error error, MeasurementUnit[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
