/*
 * Carries an array of InputType as its result; the constructor takes the error before the result
 * and swaps them for super.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.InputType;

public class GetInputTypesEvent extends BaseEvent<InputType[]> {

    public GetInputTypesEvent(boolean isSuccess, int statusCode, Error error, InputType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
