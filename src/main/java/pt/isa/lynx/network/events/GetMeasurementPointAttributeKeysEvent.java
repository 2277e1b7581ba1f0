/*
 * Carries an array of MeasurementPointAttributeKey as its result; the reason phrase is empty and
 * the list, field and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;

public class GetMeasurementPointAttributeKeysEvent extends BaseEvent<MeasurementPointAttributeKey[]> {

    public GetMeasurementPointAttributeKeysEvent(boolean isSuccess, int statusCode, Error error, MeasurementPointAttributeKey[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
