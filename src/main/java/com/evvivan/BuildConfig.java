package com.evvivan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.doapps.android.mln.MLN_b3ff766402d6d975200b86a42ea504b0";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "46.2.1";
  public static final int VERSION_CODE = 2024032815;
  // Fields from build type: release
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
