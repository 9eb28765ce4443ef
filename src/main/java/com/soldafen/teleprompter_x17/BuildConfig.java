package com.soldafen.teleprompter_x17;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldafen.teleprompter_x17";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13040;
  public static final String VERSION_NAME = "1.3.4";
}
