/*
 * Carries a single UnitLastInfo object, not an array, as its result; the other optional BaseEvent
 * fields keep their defaults.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitLastInfo;

public class GetUnitLastValuesEvent extends BaseEvent<UnitLastInfo> {

    public GetUnitLastValuesEvent(boolean isSuccess, int statusCode, Error error, UnitLastInfo result) {
        super(isSuccess, statusCode, result, error);
    }
}
