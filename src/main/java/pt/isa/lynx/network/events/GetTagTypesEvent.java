/*
 * Carries an array of TagType as its result; the other optional BaseEvent fields keep their
 * defaults.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.TagType;

public class GetTagTypesEvent extends BaseEvent<TagType[]> {

    public GetTagTypesEvent(boolean isSuccess, int statusCode, Error error, TagType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
