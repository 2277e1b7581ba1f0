/*
 * Carries an array of Customer as its result; the other BaseEvent fields keep their defaults.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Customer;
import pt.isa.lynx.network.models.Error;

public class GetClientsEvent extends BaseEvent<Customer[]> {

    public GetClientsEvent(boolean isSuccess, int statusCode, Error error, Customer[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
