/*
 * Carries an array of UnitType as its result; the constructor takes the error before the result
 * and swaps them for super.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitType;

public class GetUnitTypesEvent extends BaseEvent<UnitType[]> {

    public GetUnitTypesEvent(boolean isSuccess, int statusCode, Error error, UnitType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
