/*
 * Carries the outcome of an authentication call with a Session as its result; the reason phrase
 * stays empty and the list stays null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.Session;

public class AuthenticationEvent extends BaseEvent<Session> {

    public AuthenticationEvent(boolean isSuccess, int statusCode, Error error, Session result) {
        super(isSuccess, statusCode, result, error);
    }
}
