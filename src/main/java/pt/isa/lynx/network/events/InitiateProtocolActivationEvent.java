/*
 * Carries a single ProtocolActivation as its result; the reason phrase is empty and the list,
 * field and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.ProtocolActivation;

public class InitiateProtocolActivationEvent extends BaseEvent<ProtocolActivation> {

    public InitiateProtocolActivationEvent(boolean isSuccess, int statusCode, Error error, ProtocolActivation result) {
        super(isSuccess, statusCode, result, error);
    }
}
