/*
 * Carries an array of UnitProtocol as its result; the reason phrase is empty and the list, field
 * and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.UnitProtocol;

public class GetUnitProtocolsEvent extends BaseEvent<UnitProtocol[]> {

    public GetUnitProtocolsEvent(boolean isSuccess, int statusCode, Error error, UnitProtocol[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
