/*
 * Carries an array of MeasurementPointCategory as its result; the reason phrase is empty and the
 * list, field and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.MeasurementPointCategory;

public class GetMeasurementPointCategoriesEvent extends BaseEvent<MeasurementPointCategory[]> {

    public GetMeasurementPointCategoriesEvent(boolean isSuccess, int statusCode, Error error, MeasurementPointCategory[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
