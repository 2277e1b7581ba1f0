/*
 * Defines a fixed catalogue of 25 FieldOperationReason entries, created by a switch lookup by id,
 * and a method that gathers them all by calling the lookup for ids 1 to 25 in order. Each entry
 * has a code, a description written as a category and a detail separated by a comma, two flags and
 * a trailing null argument. The flags split the catalogue into two blocks: ids 1 to 12 have the
 * first flag set and the second clear, and ids 13 to 25 have the reverse.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.FieldOperationReason;

public abstract class MockFieldOperationReasons {

    /**
     * Each call builds 25 new objects in id order; a new case in the switch needs its own add call
     * here to appear in the list.
     */
    public static List<FieldOperationReason> getDummyFieldOperationReasons() {
        List<FieldOperationReason> fieldOperationReasons = new ArrayList<>();

        fieldOperationReasons.add(getDummyFieldOperationReason(1));
        fieldOperationReasons.add(getDummyFieldOperationReason(2));
        fieldOperationReasons.add(getDummyFieldOperationReason(3));
        fieldOperationReasons.add(getDummyFieldOperationReason(4));
        fieldOperationReasons.add(getDummyFieldOperationReason(5));
        fieldOperationReasons.add(getDummyFieldOperationReason(6));
        fieldOperationReasons.add(getDummyFieldOperationReason(7));
        fieldOperationReasons.add(getDummyFieldOperationReason(8));
        fieldOperationReasons.add(getDummyFieldOperationReason(9));
        fieldOperationReasons.add(getDummyFieldOperationReason(10));
        fieldOperationReasons.add(getDummyFieldOperationReason(11));
        fieldOperationReasons.add(getDummyFieldOperationReason(12));
        fieldOperationReasons.add(getDummyFieldOperationReason(13));
        fieldOperationReasons.add(getDummyFieldOperationReason(14));
        fieldOperationReasons.add(getDummyFieldOperationReason(15));
        fieldOperationReasons.add(getDummyFieldOperationReason(16));
        fieldOperationReasons.add(getDummyFieldOperationReason(17));
        fieldOperationReasons.add(getDummyFieldOperationReason(18));
        fieldOperationReasons.add(getDummyFieldOperationReason(19));
        fieldOperationReasons.add(getDummyFieldOperationReason(20));
        fieldOperationReasons.add(getDummyFieldOperationReason(21));
        fieldOperationReasons.add(getDummyFieldOperationReason(22));
        fieldOperationReasons.add(getDummyFieldOperationReason(23));
        fieldOperationReasons.add(getDummyFieldOperationReason(24));
        fieldOperationReasons.add(getDummyFieldOperationReason(25));

        return fieldOperationReasons;
    }


    /**
     * Builds a new object on each call; ids outside 1 to 25 get a fallback entry instead of null.
     */
    public static FieldOperationReason getDummyFieldOperationReason(int reasonId) {
        switch (reasonId) {
            case 1:
                // MockFieldOperationPossibleReasons wraps ids 1 to 3, so changes to these three
                // cases also show up there.
                return new FieldOperationReason(1, "LOW_GSM_SIGNAL", "Unit doesn't communicate, Low GSM signal", true, false, null);
            case 2:
                return new FieldOperationReason(2, "OK_GSM_SIGNAL", "Unit doesn't communicate, GSM signal OK", true, false, null);
            case 3:
                return new FieldOperationReason(3, "OK_BATTERY", "Unit doesn't communicate, Battery OK", true, false, null);
            case 4:
                // The text before the comma groups the reasons: ids 1 to 3 are units not
                // communicating, 4 is GSM, 5 to 9 are level, 10 to 12 are counters, and from 13 on
                // come battery, hardware, radio, pickup and others.
                return new FieldOperationReason(4, "GSM_VALUE_LOWER_THAN_8", "GSM Problems, GSM value lower than 8", true, false, null);
            case 5:
                return new FieldOperationReason(5, "LEVEL_FALL_FROM_X_TO_Y", "Level Problems, Level Fall", true, false, null);
            case 6:
                return new FieldOperationReason(6, "LEVEL_OSCILLATIONS", "Level Problems, Level Oscillation", true, false, null);
            case 7:
                return new FieldOperationReason(7, "LEVEL_RAISING", "Level Problems, Level Rising", true, false, null);
            case 8:
                return new FieldOperationReason(8, "FIXED_LEVEL", "Level Problems, Level ", true, false, null);
            case 9:
                return new FieldOperationReason(9, "LEVEL_HIGHER_THAN_90", "Level Problems, Level higher than 90%", true, false, null);
            case 10:
                return new FieldOperationReason(10, "NETMETER_FAILURE", "Problem with counters, Netmeter Failure", true, false, null);
            case 11:
                return new FieldOperationReason(11, "LEVEL_PEAK", "Problem with counters, Reading Rising", true, false, null);
            case 12:
                return new FieldOperationReason(12, "LEVEL_FALL", "Problem with counters, Level Fall", true, false, null);
            case 13:
                // From id 13 on the flags switch to false then true, and every later case keeps
                // that order.
                return new FieldOperationReason(13, "BATTERY_LOWER_THAN_3.1", "Low battery, Battery with value lower than 3.1 V", false, true, null);
            case 14:
                return new FieldOperationReason(14, "EQUIPMENT_RESET", "Hardware failures, Equipment reset", false, true, null);
            case 15:
                return new FieldOperationReason(15, "MEMORY_PROBLEMS", "Hardware failures, Memory Problems", false, true, null);
            case 16:
                return new FieldOperationReason(16, "RADIO_COMMUNICATION_FAILURES", "Hardware failures, Radio Communication failures", false, true, null);
            case 17:
                return new FieldOperationReason(17, "RTU_BATTERY", "Radio problems, RTU battery", false, true, null);
            case 18:
                return new FieldOperationReason(18, "DISPLAY_BATTERY", "Radio problems, Display Battery", false, true, null);
            case 19:
                return new FieldOperationReason(19, "COMMUNICATION_FAILURE_RTU_AND_EQUIPMENT", "Radio problems, Communication failure between RTU and unit", false, true, null);
            case 20:
                return new FieldOperationReason(20, "COMMUNICATION_FAILURE_DISPLAY_AND_EQUIPMENT", "Radio problems, Communication failure between Display and unit", false, true, null);
            case 21:
                return new FieldOperationReason(21, "EQUIPMENT_REMOVED_BY_TECHNICIAN", "Pickup equipment, Equipment removed by technician", false, true, null);
            case 22:
                return new FieldOperationReason(22, "EQUIPMENT_REMOVED_BY_CLIENT", "Pickup equipment, Equipment removed by client", false, true, null);
            case 23:
                return new FieldOperationReason(23, "EQUIPMENT_IS_NOT_ON_SITE", "Pickup equipment, Equipment is not on site", false, true, null);
            case 24:
                return new FieldOperationReason(24, "CHANGED_TO_NATURAL_GAS", "Pickup equipment, Changed to Natural Gas", false, true, null);
            case 25:
                return new FieldOperationReason(25, "SITE_OK", "Others, Site OK", false, true, null);

            default:
                // The fallback reuses id 1's id, code and description but takes the flags of ids
                // 13 to 25 (false, true). An unknown id such as 0 or 26 therefore gives an object
                // that matches case 1 on id and text but differs on both flags.
                return new FieldOperationReason(1, "LOW_GSM_SIGNAL", "Unit doesn't communicate, Low GSM signal", false, true, null);
        }
    }
}
