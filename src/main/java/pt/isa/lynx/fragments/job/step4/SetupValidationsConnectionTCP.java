/*
 * Checks units that communicate over TCP for the setup list. One method validates the unit's
 * connection data in a fixed order and returns the first problem as a tuple of ok flag, message
 * and code: 0 blocks, 1 is a warning, and a null code is full success. The other method checks
 * whether the unit's last received info holds a value and a network percentage for every tag.
 */
package pt.isa.lynx.fragments.job.step4;

import android.content.Context;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.enums.MessageInformationReceived;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.network.models.LastValue;
import pt.isa.lynx.network.models.UnitLastInfo;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.CustomTupleH;

public class SetupValidationsConnectionTCP {
    public static CustomTupleH<Boolean, String, Integer> isAlreadyValidateConnectionWithServer(Unit unit, Context context) {
        CustomTuple<Boolean, String> validationSmsValues;
        CustomTuple<Boolean, String> validationManual;

        Float signalQuality;
        if(unit == null) {
            return new CustomTupleH<>(false, null, 0);
        } else {
            // A unit the server does not know fails before any tag data is inspected.
            if(unit.isUnknownByServer()) {
                return new CustomTupleH<>(false, context.getString(R.string.setup_units_list_message_error_no_unit_tcp), 0);
            }

            validationSmsValues = SetupUtils.CheckDeviceSmsValues(unit, context);
            if(!validationSmsValues.getX()) {
                return new CustomTupleH<>(false, context.getString(R.string.setup_units_list_message_error_no_values_tcp), 0);
            }

            // Only the SC471 unit type is checked for signal. A LOW band returns success with code
            // 1 straight away, so the manual-reading check below is not reached for that unit.
            if(unit.getUnitType().getCode().equals(UnitTypesEnum.SC471.toString())) {
                signalQuality = SetupUtils.CheckLowestSignalQualityValue(unit, context);
                if(signalQuality == null) {
                    return new CustomTupleH<>(false, context.getString(R.string.device_network_coverage_no_signal_dialog_message), 0);
                }

                CustomTuple<SetupUtils.SignalQualityEnum, String> signalSentence = SetupUtils.MapSignalQualityToUserSentenceTranslation(context, signalQuality);
                if(signalSentence.getX() == SetupUtils.SignalQualityEnum.LOW)  {
                    return new CustomTupleH<>(true, signalSentence.getY(), 1);
                }
            }

            validationManual = SetupUtils.CheckDeviceManualReading(unit, context);
            if(!validationManual.getX()) {
                // Code 1 on a failure makes the setup list style it as a warning and not as an
                // error.
                return new CustomTupleH<>(false, validationManual.getY(), 1);
            }

            // A null code sends the setup list to state 9, since only a code of 1 selects the
            // warning state there.
            return new CustomTupleH<>(true, null, null);
        }
    }

    /**
     * A tag counts as received only if a last value has the same channel, the unit's own hardware
     * id, a value and a network percentage. The search stops at the first unmatched tag. A unit
     * with no tags leaves the flag false and so gives PARTIAL_INFORMATION.
     */
    public static MessageInformationReceived isReceivedRequiredData(UnitLastInfo unitLastInfo, Unit unit) {
        if(unit == null || unitLastInfo == null || unitLastInfo.getLastValues() == null || unitLastInfo.getLastValues().length < 1) {
            return MessageInformationReceived.NO_INFORMATION;
        } else {
            boolean hasAllInformation = false;
            boolean missingTag = false;

            for(Device device : unit.getDevices()) {
                for(Tag tag : device.getTags()) {
                    // Reset for each tag, so after the loops the flag reflects only the last tag
                    // examined, which is unmatched whenever the loops broke early.
                    hasAllInformation = false;
                    for(LastValue lastValue : unitLastInfo.getLastValues()) {
                        if(tag.getChannel() != null && lastValue.getChannel() != null && lastValue.getHardwareId() != null) {
                            if(tag.getChannel().equals(lastValue.getChannel()) && lastValue.getHardwareId().equals(unit.getHardwareId())) {
                                if(lastValue.getValue() != null && lastValue.getNetworkPercentage() != null) {
                                    hasAllInformation = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!hasAllInformation) {
                        missingTag = true;
                        break;
                    }
                }
                if (missingTag) {
                    break;
                }
            }
            return hasAllInformation ? MessageInformationReceived.ALL_INFORMATION :  MessageInformationReceived.PARTIAL_INFORMATION;
        }
    }
}
