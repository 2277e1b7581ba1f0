/*
 * Works out which of fourteen numbered setup states a unit of a field operation is in and, when a
 * list row holder is given, shows that state as an icon, a text colour and a message. The state
 * comes from a fixed chain of checks on the operation type and on the unit's product type, flags
 * and origin. Units that already sent their message are passed to a product-specific validator:
 * Tekelek, TCP (product type OTHER) or logger. That validator returns an ok flag, an HTML message
 * and a code, which pick the state and can replace the row text. It also holds the shared per-tag
 * checks and the signal-quality mapping that the validators call, plus a matching dispatch for
 * received last-info data.
 */
package pt.isa.lynx.fragments.job.step4;

import android.content.Context;
import android.text.Html;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.enums.FieldOperationType;
import pt.isa.lynx.localstorage.enums.MessageInformationReceived;
import pt.isa.lynx.localstorage.enums.ProductType;
import pt.isa.lynx.localstorage.enums.SmsProtocol;
import pt.isa.lynx.localstorage.enums.UnitProtocol;
import pt.isa.lynx.localstorage.enums.UnitTypesEnum;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.network.models.UnitLastInfo;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.CustomTupleH;
import pt.isa.lynx.utils.Utils;

public class SetupUtils {

    /* returns true when the unit setup case does not need further action */
    public static boolean handleUnitSetup(FieldOperation fieldOperation, Unit unit, SetupUnitsListFragment.UnitsAdapter.DataObjectHolder holder, Context context) {
        int caseValue = SetupUtils.handleUnitSetupCheckCase(fieldOperation, unit, holder, context);
        return caseValue == 1 || caseValue == 3 || caseValue == 6 || caseValue == 7 || caseValue == 9 || caseValue == 10 || caseValue == 13 || caseValue == 14;
    }

    /* returns a number with the value of the case that was iterated */
    public static int handleUnitSetupCheckCase(FieldOperation fieldOperation, Unit unit, SetupUnitsListFragment.UnitsAdapter.DataObjectHolder holder, Context context) {
        // The message code starts at 0 and is only overwritten in the failed-validation branch, so
        // the row styling below reads 0 for every other state.
        int caseValue = 0;
        String message = "";
        String messageHtml = "";
        int checkReceivedAllFieldsMessageCode = 0;

        // Remove-telemetry is tested before anything about the unit, so such an operation gives
        // state 7 even when the unit has no product type.
        if(fieldOperation.getFieldOperationType() != null && fieldOperation.getFieldOperationType().getCode() != null && fieldOperation.getFieldOperationType().getCode().equals(FieldOperationType.REMOVE_TELEMETRY.toString())) {
            /* 7 - Remove telemetry operation */
            caseValue = 7;
        }else {
            ProductType productType = unit.getProductType();

            // The branch order sets priority: a missing product type beats everything, then a unit
            // type that needs no SMS, then skipped validation, then a sent message, then a
            // non-original unit, then maintenance. The unit type and its code are dereferenced
            // without a null check on the next test, so the caller must supply them.
            if (productType == null) {
                /* 8 - Unit does not have product type, something was wrong with the field operation data */
                caseValue = 8;
            } else if (!UnitNeedsSendSmsOrValidateCommunication(unit.getUnitType().getCode())) {
                /* 6 - Smart Meter - does not supports sms */
                caseValue = 6;
            } else if (unit.isSkipValidation()) {
                /* 13 - Unit validation skipped */
                caseValue = 13;
            } else if (unit.isSentMessage()) {

                // The tuple holds the ok flag in getT, the HTML text in getV and the integer code
                // in getU.
                CustomTupleH<Boolean, String, Integer> isAlreadyReceivedAllFieldsFromMessage = SetupUtils.isAlreadyReceivedAllFieldsFromMessage(unit, fieldOperation, productType, context);

                if (isAlreadyReceivedAllFieldsFromMessage.getT()) {
                    // Only product type OTHER tells apart a successful result with code 1. The TCP
                    // validator returns that for a low signal on an SC471, and it becomes state 14
                    // with the signal sentence shown as the row text.
                    if (productType == ProductType.OTHER) {
                        /* Every field in the Unit was validated */
                        if (isAlreadyReceivedAllFieldsFromMessage.getU() != null && isAlreadyReceivedAllFieldsFromMessage.getU() == 1) {
                            messageHtml = isAlreadyReceivedAllFieldsFromMessage.getV();
                            /* 14 - Setup complete with a warning message */
                            caseValue = 14;
                        } else {
                            /* 9 - Setup complete */
                            caseValue = 9;
                        }
                    } else {
                        /* 1 - Setup complete */
                        caseValue = 1;
                    }
                } else {
                    messageHtml = isAlreadyReceivedAllFieldsFromMessage.getV();
                    // getU is unboxed here, so every failed validation result must carry a
                    // non-null code.
                    checkReceivedAllFieldsMessageCode = isAlreadyReceivedAllFieldsFromMessage.getU();

                    // Code 2 comes from the logger validator when only the network signal is below
                    // its minimum and every other check passed. It is treated as complete, in
                    // state 1, but row styling uses the info icon and messageHtml still holds the
                    // network error text.
                    if (isAlreadyReceivedAllFieldsFromMessage.getU() == 2) {
                        /* 1 - Setup Complete */
                        caseValue = 1;
                    } else {
                        /* 2 Fix the errors */
                        caseValue = 2;
                    }
                }
            } else if (!unit.isOriginal()) {
                // A unit that is not the original counts as changed when it has an API id and as
                // new when it does not. Product type OTHER maps to the TCP states 12 and 11, and
                // any other product type maps to 5 and 4.
                if (unit.getApiId() != null) {
                    if (productType != ProductType.OTHER) {
                        /* 5 - Communication Type Changed */
                        caseValue = 5;
                    } else {
                        /* 12 - Unit changed - TCP communication type */
                        caseValue = 12;
                    }
                } else {
                    if (productType == ProductType.OTHER) {
                        /* 11 - New unit - TCP communication type */
                        caseValue = 11;
                    } else {
                        /* 4 - New Unit */
                        caseValue = 4;
                    }
                }
            } else if (fieldOperation.getFieldOperationType() != null && fieldOperation.getFieldOperationType().getCode() != null && fieldOperation.getFieldOperationType().getCode().equals(FieldOperationType.MAINTENANCE.toString())) {
                // An unchanged original unit in a maintenance operation gives state 3, or state 10
                // for TCP.
                if (productType != ProductType.OTHER) {
                    /* 3 - Unit type not changed */
                    caseValue = 3;
                } else {
                    /* 10 - Unit type not changed - TCP communication type */
                    caseValue = 10;
                }
            } else {
                // An original unit in any other operation type, for example an install, falls
                // through to the new-unit states.
                if (productType == ProductType.OTHER) {
                    /* 11 - New unit - TCP communication type */
                    caseValue = 11;
                } else {
                    /* 4 - New Unit */
                    caseValue = 4;
                }
            }
        }

        // With a null holder only the classification runs and nothing is drawn, which is how
        // handleUnitSetup can be used without a row.
        if (holder != null) {

            switch (caseValue) {
                case 1:
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.gray));
                    // For the code 2 case, message stays empty. The row still gets text because
                    // messageHtml was set from the validator, so the network warning is shown in
                    // grey next to an info icon.
                    if (checkReceivedAllFieldsMessageCode == 2) {
                        /* Network signal level below the minimum */
                        holder.imageError.setImageDrawable(Utils.getInfoDrawable(context));
                    } else {
                        holder.imageError.setImageDrawable(Utils.getCheckDrawable(context));
                        message = context.getString(R.string.setup_units_list_message_setup_complete);
                    }
                    break;
                case 2:
                    /* Validation failed */
                    if (checkReceivedAllFieldsMessageCode == 1) {
                        holder.imageError.setImageDrawable(Utils.getWarningDrawable(context));
                        holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_warning_message));
                    } else {
                        holder.imageError.setImageDrawable(Utils.getErrorDrawable(context));
                        holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_error_message));
                    }
                    message = context.getString(R.string.setup_units_list_message_error_invalid_values);
                    break;
                case 3:
                    holder.imageError.setImageDrawable(Utils.getInfoDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_unit_not_changed);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.gray));
                    break;
                case 4:
                    holder.imageError.setImageDrawable(Utils.getWarningDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_new_unit);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_warning_message));
                    break;
                case 5:
                    holder.imageError.setImageDrawable(Utils.getWarningDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_unit_changed);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_warning_message));
                    break;
                case 6:
                    holder.imageError.setImageDrawable(Utils.getCheckDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_not_support_sms);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.gray));
                    break;
                case 7:
                    holder.imageError.setImageDrawable(Utils.getCheckDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_will_not_be_sent_remove_telemetry);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.gray));
                    break;
                case 8:
                    /* Something was wrong with the field operation data */
                    holder.imageError.setImageDrawable(Utils.getErrorDrawable(context));
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_error_message));
                    message = context.getString(R.string.setup_units_list_message_cannot_load_communication_type);
                    break;
                case 9:
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.imageError.setImageDrawable(Utils.getCheckDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_setup_complete_tcp);
                    break;
                case 10:
                    holder.imageError.setImageDrawable(Utils.getInfoDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_unit_not_changed_tcp);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.gray));
                    break;
                case 11:
                    holder.imageError.setImageDrawable(Utils.getWarningDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_new_unit_tcp);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_warning_message));
                    break;
                case 12:
                    holder.imageError.setImageDrawable(Utils.getWarningDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_unit_changed_tcp);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_warning_message));
                    break;
                case 13:
                    holder.imageError.setImageDrawable(Utils.getInfoDrawable(context));
                    message = context.getString(R.string.setup_units_list_message_skip_unit_validation);
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.gray));
                    break;
                // State 14 sets no plain message. Its text is the HTML signal sentence kept from
                // the validator.
                case 14:
                    holder.imageError.setImageDrawable(Utils.getWarningDrawable(context));
                    holder.messageError.setTextColor(context.getResources().getColor(R.color.text_color_warning_message));
                    break;
            }

            // Non-empty validator HTML wins over the plain message. For example, state 2 with a
            // battery-level error shows that error, while state 2 from the null-input tuple
            // (false, null, 0) shows the generic invalid-values string.
            if (messageHtml != null && !messageHtml.isEmpty()) {

                holder.messageError.setText(Html.fromHtml(messageHtml));

            } else {
                holder.messageError.setText(message);
            }

        }

        return  caseValue;
    }

    /**
     * A null unit, unit type or product type gives (false, null, 0), which the classifier turns
     * into state 2 with the generic message. TEKELEK and OTHER have their own validators, and
     * every other product type goes to the logger checks.
     */
    public static CustomTupleH<Boolean, String, Integer> isAlreadyReceivedAllFieldsFromMessage(Unit unit, FieldOperation fieldOperation, ProductType productType, Context context) {
        if(unit == null || unit.getUnitType() == null || productType == null) {
            return new CustomTupleH<>(false, null, 0);
        } else {
            if (productType.equals(ProductType.TEKELEK)) {
                return SetupValidationsTekelek.isAlreadyReceivedAllFieldsFromMessage(unit, context);
            } else if (productType.equals(ProductType.OTHER)) {
                return SetupValidationsConnectionTCP.isAlreadyValidateConnectionWithServer(unit, context);
            } else {
                return SetupValidationsLogger.isAlreadyReceivedAllFieldsFromMessage(unit, fieldOperation, context);
            }
        }
    }

    /**
     * Same dispatch as the validation above, but for received last-info data. Null inputs give
     * NO_INFORMATION before any validator is reached.
     */
    public static MessageInformationReceived isReceivedRequiredData(UnitLastInfo unitLastInfo, Unit unit, ProductType productType) {
        if(unit == null || unit.getUnitType() == null || productType == null) {
            return MessageInformationReceived.NO_INFORMATION;
        } else {
            if (productType.equals(ProductType.TEKELEK)) {
                return SetupValidationsTekelek.isReceivedRequiredData(unitLastInfo);
            } else if (productType.equals(ProductType.OTHER)) {
                return SetupValidationsConnectionTCP.isReceivedRequiredData(unitLastInfo, unit);
            } else {
                return SetupValidationsLogger.isReceivedRequiredData(unitLastInfo, unit);
            }
        }
    }

    /**
     * Stops at the first tag, across all devices, that has no SMS value and names that tag's
     * channel in the message. A unit with no devices or tags passes.
     */
    public static CustomTuple<Boolean, String> CheckDeviceSmsValues(Unit unit, Context context) {
        for(Device device : unit.getDevices()) {
            for(Tag tag : device.getTags()) {
                if(tag.getValueSms() == null) {
                    return new CustomTuple<>(false, context.getString(R.string.sms_validate_channel_data_error, tag.getChannel()));
                }
            }
        }
        return new CustomTuple<>(true, null);
    }

    /**
     * Returns the smallest network percentage over every tag. For tags at 80, 55 and 90 it returns
     * 55. A single tag without a percentage makes the whole result null, even after others were
     * read, and a unit with no tags also gives null.
     */
    public static Float CheckLowestSignalQualityValue(Unit unit, Context context) {
        Float lowestValue = null;
        for(Device device : unit.getDevices()) {
            for(Tag tag : device.getTags()) {
                if(tag.getNetworkPercentage() != null) {
                    if(lowestValue == null) {
                        lowestValue = tag.getNetworkPercentage();
                    } else if(lowestValue > tag.getNetworkPercentage()) {
                        lowestValue = tag.getNetworkPercentage();
                    }
                } else {
                    return null;
                }
            }
        }
        return lowestValue;
    }

    /**
     * Fails on the first tag that is neither a cylinder nor has a read value. The message is
     * generic and does not name the channel. No tags means a pass.
     */
    public static CustomTuple<Boolean, String> CheckDeviceManualReading(Unit unit, Context context) {
        for(Device device : unit.getDevices()) {
            for(Tag tag : device.getTags()) {
                // cylinders are skipped; any other tag needs a read value.
                if(!((tag.getMeasurementPoint() != null && tag.getMeasurementPoint().isACylinder()) || tag.getValueRead() != null))
                {
                    return new CustomTuple<>(false, context.getString(R.string.sms_validate_channel_manual_reading_error));
                }
            }
        }
        return new CustomTuple<>(true, null);
    }

    public static CustomTuple<Boolean, String> hasValidUnitProtocol(Unit unit, Context context) {
        SmsProtocol smsProtocol = null;

        if(unit.getSmsProtocol() != null && unit.getUnitType() != null && unit.getUnitType().getProtocol() != null && unit.getUnitType().getProtocol().getCode() != null) {
            if (unit.getSmsProtocol().equals(SmsProtocol.I.toString())) {
                smsProtocol = SmsProtocol.I;
            } else if (unit.getSmsProtocol().equals(SmsProtocol.R.toString())) {
                smsProtocol = SmsProtocol.R;
            } else if (unit.getSmsProtocol().equals(SmsProtocol.TEKELEK.toString())) {
                smsProtocol = SmsProtocol.TEKELEK;
            }

            if (smsProtocol != null) {
                if (smsProtocol == SmsProtocol.I && unit.getUnitType().getProtocol().getCode().equals(UnitProtocol.ILOGGER.toString())) {
                    return new CustomTuple<>(true, null);
                } else if (smsProtocol == SmsProtocol.R && unit.getUnitType().getProtocol().getCode().equals(UnitProtocol.ILOGGER_REPSOL.toString())) {
                    return new CustomTuple<>(true, null);
                } else if (smsProtocol == SmsProtocol.TEKELEK && unit.getUnitType().getProtocol().getCode().equals(UnitProtocol.TEKELEK.toString())) {
                    return new CustomTuple<>(true, null);
                }
            }
        }
        return new CustomTuple<>(false, context.getString(R.string.sms_invalid_unit_protocol, unit.getHardwareId()));
    }

    /**
     * Only the SMARTMETERQ unit type returns false. The code must be non-null because equals is
     * called on it.
     */
    public static boolean UnitNeedsSendSmsOrValidateCommunication(String unitTypeCode) {
        return !unitTypeCode.equals(UnitTypesEnum.SMARTMETERQ.toString());
    }

    /**
     * Constants are listed from weakest to strongest signal.
     */
    public enum SignalQualityEnum {
        LOW, AVERAGE, GOOD, EXCELLENT
    }

    /**
     * Maps a percentage to a band and a sentence. Exactly 100 gives EXCELLENT, [75, 100) gives
     * GOOD and [50, 75) gives AVERAGE. Everything else, including values above 100 and NaN, gives
     * LOW. For example, 74.9 gives AVERAGE with the third array entry. The string array needs at
     * least four entries, and signalQuality is unboxed, so it must not be null.
     */
    public static CustomTuple<SignalQualityEnum, String> MapSignalQualityToUserSentenceTranslation(Context context, Float signalQuality) {
        String[] signalSentenceArray = context.getResources().getStringArray(R.array.device_quality_signal_values);
        String signalSentence;

        if(signalQuality == 100) {
            signalSentence = context.getString(R.string.device_network_coverage_good_signal_dialog_message, signalSentenceArray[0]);
            return new CustomTuple<>(SignalQualityEnum.EXCELLENT, signalSentence);
        }

        if(signalQuality >= 75 && signalQuality < 100) {
            signalSentence = context.getString(R.string.device_network_coverage_good_signal_dialog_message, signalSentenceArray[1]);
            return new CustomTuple<>(SignalQualityEnum.GOOD, signalSentence);
        } else if(signalQuality >= 50 && signalQuality < 75) {
            signalSentence = context.getString(R.string.device_network_coverage_good_signal_dialog_message, signalSentenceArray[2]);
            return new CustomTuple<>(SignalQualityEnum.AVERAGE, signalSentence);
        } else {
            // Only the LOW band uses the low-signal sentence template. The other three bands share
            // the good-signal template.
            signalSentence = context.getString(R.string.device_network_coverage_low_signal_dialog_message, signalSentenceArray[3]);
            return new CustomTuple<>(SignalQualityEnum.LOW, signalSentence);
        }
    }
}
