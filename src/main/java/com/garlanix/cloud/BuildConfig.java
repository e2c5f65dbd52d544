package com.garlanix.cloud;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlanix.cloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "udisk_release";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "3.6";
  public static final String VIDEO_LOGIN="qidong_LT.mp4";
  public static final String VIDEO_LOGIN_EN="qidong_LT_en.mp4";
  public static final Boolean IS_SHOW_VIDEO = true;
  public static final long FIRMWARE_VERSION_7628 = 20170503104812L;
  public static final long FIRMWARE_VERSION_5350 = 20170503135412L;
  public static final String FIRMWARE_FILE_NAME_7628 = "could7688_All_1.0.0_20170503104812.bin";
  public static final String FIRMWARE_FILE_NAME_5350 = "fullOS_Could_20170503135412.bin";


}
