package com.lannemex.ssa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lannemex.ssa";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.5.3";
  public static final int VERSION_CODE = 53;
}
