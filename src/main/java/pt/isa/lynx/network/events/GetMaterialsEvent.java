/*
 * Carries an array of Material as its result; the constructor takes the error before the result
 * and swaps them for super.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.Material;

public class GetMaterialsEvent extends BaseEvent<Material[]> {

    public GetMaterialsEvent(boolean isSuccess, int statusCode, Error error, Material[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
