/*
 * Carries the ProductType array returned for one entry of a list of integers, with a reason phrase
 * and the index of that entry in the list.
 */
package pt.isa.lynx.network.events;

import java.util.List;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.ProductType;

public class GetProductTypesByCustomerEvent extends BaseEvent<ProductType[]> {

    public GetProductTypesByCustomerEvent(boolean isSuccess, int statusCode, String reasonPhrase, Error error, ProductType[] result, List<Integer> list, int actualListIndex) {
        super(isSuccess, statusCode, reasonPhrase, result, error, list, actualListIndex);
    }
}
