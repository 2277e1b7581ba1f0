/*
 * Carries a ManualReading result; the local FieldOperation it belongs to rides along as the extra
 * parameter, which getExtraParameter returns as Object.
 */
package pt.isa.lynx.network.events;

import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.network.models.Error;
import pt.isa.lynx.network.models.ManualReading;

public class SendManualReadingEvent extends BaseEvent<ManualReading> {

    public SendManualReadingEvent(boolean isSuccess, int statusCode, Error error, ManualReading result, FieldOperation fieldOperation) {
        super(isSuccess, statusCode, result, error, fieldOperation);
    }
}
