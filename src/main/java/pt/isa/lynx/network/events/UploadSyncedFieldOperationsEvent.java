/*
 * Carries a list of integers as its result; the reason phrase is empty and the list, field and
 * extra parameter are null.
 */
package pt.isa.lynx.network.events;

import java.util.List;

import pt.isa.lynx.network.models.Error;

public class UploadSyncedFieldOperationsEvent extends BaseEvent<List<Integer>> {

    public UploadSyncedFieldOperationsEvent(boolean isSuccess, int statusCode, Error error, List<Integer> result) {
        super(isSuccess, statusCode, result, error);
    }
}
