/*
 * Carries an array of HierarchyUnitTypeDeviceType as its result; the reason phrase is empty and
 * the list, field and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.HierarchyUnitTypeDeviceType;

public class GetUnitTypeHierarchyEvent extends BaseEvent<HierarchyUnitTypeDeviceType[]> {

    public GetUnitTypeHierarchyEvent(boolean isSuccess, int statusCode, Error error, HierarchyUnitTypeDeviceType[] result) {
        super(isSuccess, statusCode, result, error);
    }
}
