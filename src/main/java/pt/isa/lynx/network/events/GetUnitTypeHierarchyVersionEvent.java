/*
 * Carries a single HierarchyVersion as its result; the reason phrase is empty and the list, field
 * and extra parameter are null.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.HierarchyVersion;

public class GetUnitTypeHierarchyVersionEvent extends BaseEvent<HierarchyVersion> {

    public GetUnitTypeHierarchyVersionEvent(boolean isSuccess, int statusCode, Error error, HierarchyVersion result) {
        super(isSuccess, statusCode, result, error);
    }
}
