/*
 * Carries an array of KeyType as its result; the other optional BaseEvent fields keep their
 * defaults.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.KeyType;

public class GetKeyTypesEvent extends BaseEvent<KeyType[]> {

    public GetKeyTypesEvent(boolean isSuccess, int statusCode, Error error, KeyType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
