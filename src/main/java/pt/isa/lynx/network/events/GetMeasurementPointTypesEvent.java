/*
 * Carries an array of the network model MeasurementPointType as its result; the reason phrase is
 * empty and the list is null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.MeasurementPointType;

public class GetMeasurementPointTypesEvent extends BaseEvent<MeasurementPointType[]> {

    public GetMeasurementPointTypesEvent(boolean isSuccess, int statusCode, Error error, MeasurementPointType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
