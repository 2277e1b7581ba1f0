/*
 * Checks units that report over SMS, the logger product types, against the data their message
 * delivered. Checks run in a fixed order: memory state, battery level, per-tag SMS values,
 * protocol match, manual readings, then network signal. The first failure returns an ok flag, a
 * message and a code: 0 blocks, 1 marks a manual reading problem, and 2 a weak signal. A second
 * method grades the unit's last received info as no, partial or all information.
 */
package pt.isa.lynx.fragments.job.step4;

import android.content.Context;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.enums.MessageInformationReceived;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.network.models.LastValue;
import pt.isa.lynx.network.models.UnitLastInfo;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.CustomTupleH;

public class SetupValidationsLogger {
    public static CustomTupleH<Boolean, String, Integer> isAlreadyReceivedAllFieldsFromMessage(Unit unit, FieldOperation fieldOperation, Context context) {
        // If memory state, battery level or SMS protocol has not arrived yet, the result has no
        // message. The setup list then shows its generic invalid-values text.
        if(unit == null || unit.getMemoryState() == null || unit.getBatteryLevel() == null || unit.getSmsProtocol() == null) {
            return new CustomTupleH<>(false, null, 0);
        } else {
            if(!unit.getMemoryState()) {
                return new CustomTupleH<>(false, context.getString(R.string.error_equipment_memory_damaged), 0);
            }

            // Maintenance accepts a lower battery than other operation types, compared
            // case-insensitively. For example, 2.4 passes a maintenance but fails with the 2.6
            // message otherwise. The operation type and its code must be non-null.
            if(fieldOperation.getFieldOperationType().getCode().toUpperCase().equals(FieldOperationType.MAINTENANCE.toString().toUpperCase())) {
                if (unit.getBatteryLevel() < 2.1) {
                    return new CustomTupleH<>(false, context.getString(R.string.error_battery_level, String.valueOf(2.1)), 0);
                }
            } else {
                if(unit.getBatteryLevel() < 2.6) {
                    return new CustomTupleH<>(false, context.getString(R.string.error_battery_level, String.valueOf(2.6)), 0);
                }
            }

            CustomTuple<Boolean, String> validationSmsValues = SetupUtils.CheckDeviceSmsValues(unit, context);
            if(!validationSmsValues.getX()) {
                return new CustomTupleH<>(false, validationSmsValues.getY(), 0);
            }

            CustomTuple<Boolean, String> validationValidUnitProtocol = SetupUtils.hasValidUnitProtocol(unit, context);
            if(!validationValidUnitProtocol.getX()) {
                return new CustomTupleH<>(false, validationValidUnitProtocol.getY(), 0);
            }

            CustomTuple<Boolean, String> validationManual = SetupUtils.CheckDeviceManualReading(unit, context);
            if(!validationManual.getX()) {
                // Code 1 is the one failure the setup list styles as a warning and not as an
                // error.
                return new CustomTupleH<>(false, validationManual.getY(), 1);
            }

            // This test runs last, so code 2 means every other check passed. The setup list then
            // treats the unit as complete and shows this text with an info icon. A missing signal
            // value fails the same way as one below 6.
            if(unit.getNetworkSignalQuality() == null || unit.getNetworkSignalQuality() < 6) {
                return new CustomTupleH<>(false, context.getString(R.string.error_network_level), 2);
            }

            return new CustomTupleH<>(true, null,null);
        }
    }

    /**
     * When battery, memory, protocol and last values are all present, each tag needs a last value
     * on the same channel. Hardware id and value are not checked here. If all four are absent and
     * there are no values, the result is NO_INFORMATION. Any other mix stays PARTIAL_INFORMATION.
     */
    public static MessageInformationReceived isReceivedRequiredData(UnitLastInfo unitLastInfo, Unit unit) {
        if(unit == null || unitLastInfo == null) {
            return MessageInformationReceived.NO_INFORMATION;
        } else {

            MessageInformationReceived informationReceived = MessageInformationReceived.PARTIAL_INFORMATION;
            boolean hasData = false;

            if(unitLastInfo.getBattery() != null && unitLastInfo.getMemory() != null && unitLastInfo.getProtocol() != null && unitLastInfo.getLastValues() != null) {
                hasData = false;
                boolean missingTag = false;

                for(Device device : unit.getDevices()) {
                    for(Tag tag : device.getTags()) {
                        // Reset for each tag, so an early break leaves it false. An empty value
                        // array, or a unit with no tags, therefore also gives PARTIAL_INFORMATION.
                        hasData = false;
                        for(LastValue lastValue : unitLastInfo.getLastValues()) {
                            if(tag.getChannel() != null && lastValue.getChannel() != null) {
                                if(tag.getChannel().equals(lastValue.getChannel())) {
                                    hasData = true;
                                    break;
                                }
                            }
                        }

                        if (!hasData) {
                            missingTag = true;
                            break;
                        }
                    }
                    if (missingTag) {
                        break;
                    }
                }
                informationReceived = hasData ? MessageInformationReceived.ALL_INFORMATION : MessageInformationReceived.PARTIAL_INFORMATION;

            } else if(unitLastInfo.getBattery() == null && unitLastInfo.getMemory() == null && unitLastInfo.getProtocol() == null && (unitLastInfo.getLastValues() == null || unitLastInfo.getLastValues().length < 1)) {

                // Reached only when battery, memory and protocol are all null and the value array
                // is null or empty. A single present field keeps the default PARTIAL_INFORMATION.
                informationReceived = MessageInformationReceived.NO_INFORMATION;
            }
            return  informationReceived;
        }
    }

}
