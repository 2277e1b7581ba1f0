package pt.isa.smslib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "pt.isa.smslib";
  /**
   * @deprecated Use {@link #LIBRARY_PACKAGE_NAME} instead
   */
  @Deprecated
  public static final String APPLICATION_ID = "pt.isa.smslib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String REPSOL_PROTOCOL_SMS_STATUS_MESSAGE_TYPE = "GS";
  public static final String SMS_CONTROL_CODE = "ABCD";
  public static final String SMS_SETUP_MESSAGE_TYPE = "I";
  public static final String SMS_STATUS_MESSAGE_TYPE = "S";
}
