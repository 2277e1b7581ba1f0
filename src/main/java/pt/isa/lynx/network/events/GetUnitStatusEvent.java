/*
 * Carries an array of UnitStatus as its result; the constructor takes the error before the result
 * and swaps them for super.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitStatus;

public class GetUnitStatusEvent extends BaseEvent<UnitStatus[]> {

    public GetUnitStatusEvent(boolean isSuccess, int statusCode, Error error, UnitStatus[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
