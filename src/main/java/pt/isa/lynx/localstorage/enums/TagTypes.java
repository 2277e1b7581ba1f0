/*
 * Tag names are plain String constants rather than an enum, so they are compared with equals and
 * used directly as text.
 */
package pt.isa.lynx.localstorage.enums;

public class TagTypes {
    public static final String VALVE_STATUS = "VALVE_STATUS";
    public static final String PULSES = "PULSES";
    public static final String PULSES_INTERVAL = "PULSES_INTERVAL";
    /**
     * The value ends with a percent sign, so it is not the same as the constant name TANK_LEVEL.
     */
    public static final String TANK_LEVEL = "TANK_LEVEL_%";
    public static final String COUNTER_M3 = "COUNTER_M3";
    public static final String DIGITAL_INPUT_ON_OFF = "DIGITAL_INPUT_ON_OFF";
}
