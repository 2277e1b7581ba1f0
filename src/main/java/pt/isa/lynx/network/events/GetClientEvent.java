/*
 * Carries a network Customer result with a reason phrase, plus the list of local Customer records
 * and the index of the one concerned.
 */
package pt.isa.lynx.network.events;

import java.util.List;

import pt.isa.lynx.network.models.Customer;
import pt.isa.lynx.network.models.Error;

public class GetClientEvent extends BaseEvent<Customer> {

    public GetClientEvent(boolean isSuccess, int statusCode, String reasonPhrase, Error error, Customer result, List<pt.isa.lynx.localstorage.models.Customer> list, int actualListIndex) {
        super(isSuccess, statusCode, reasonPhrase, result, error, list, actualListIndex);
    }
}
