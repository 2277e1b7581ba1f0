/*
 * Carries an array of MaterialType as its result; the reason phrase is empty and the list, field
 * and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.MaterialType;

public class GetMaterialTypesEvent extends BaseEvent<MaterialType[]> {

    public GetMaterialTypesEvent(boolean isSuccess, int statusCode, Error error, MaterialType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
