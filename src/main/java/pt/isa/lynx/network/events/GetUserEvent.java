/*
 * Carries a single User as its result; the other optional BaseEvent fields keep their defaults.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.User;

public class GetUserEvent extends BaseEvent<User> {

    public GetUserEvent(boolean isSuccess, int statusCode, Error error, User result) {
        super(isSuccess, statusCode, result, error);
    }
}
