/*
 * Carries the attribute keys returned for one measurement point type, with a reason phrase and the
 * list of local MeasurementPointType records.
 */
package pt.isa.lynx.network.events;

import java.util.List;

import pt.isa.lynx.localstorage.models.MeasurementPointType;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;

public class GetMeasurementPointTypeMeasurementPointAttributeKeyEvent extends BaseEvent<MeasurementPointAttributeKey[]> {

    public GetMeasurementPointTypeMeasurementPointAttributeKeyEvent(boolean isSuccess, int statusCode, String reasonPhrase, Error error, MeasurementPointAttributeKey[] result, List<MeasurementPointType> list, int actualListIndex) {
        // The result holds the keys for the list element at actualListIndex; the list holds
        // local-storage types, not the network model.
        super(isSuccess, statusCode, reasonPhrase, result, error, list, actualListIndex);
    }
}
