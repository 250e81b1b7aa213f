package com.obvalin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jungle.safepas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "whitelabelManual";
  public static final int VERSION_CODE = 4128;
  public static final String VERSION_NAME = "4.1.28";
  public static final String S3_BUCKET = "obvalin";
  public static final boolean IS_AUTOMATED_BUILD = false;
  public static final int MAP_COLOR_THEME = 1;
  public static final int OBVALIN_ANDROID_DEVICE_TYPE = 1972;
  public static final boolean IS_SIGNUP_AVAILABLE = true;
  public static final boolean IS_MOCK_LOCATION_ALLOWED = false;
  public static final boolean IS_WHITELABEL_APP = true;
  public static final String APPLICATION_LANGUAGE = "en";
  public static final String APPLICATION_NAME = "Safe Pass";
}
