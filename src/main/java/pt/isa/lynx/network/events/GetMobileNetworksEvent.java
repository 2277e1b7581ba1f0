/*
 * Carries an array of MobileNetwork as its result; the reason phrase is empty and the list, field
 * and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.MobileNetwork;

public class GetMobileNetworksEvent extends BaseEvent<MobileNetwork[]> {

    public GetMobileNetworksEvent(boolean isSuccess, int statusCode, Error error, MobileNetwork[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
