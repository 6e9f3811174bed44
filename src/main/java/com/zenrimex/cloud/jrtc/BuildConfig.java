package com.zenrimex.cloud.jrtc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.zenrimex.cloud.jrtc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "App";
  public static final int VERSION_CODE = 202410101;
  public static final String VERSION_NAME = "4.0.3";
  public static final String SDK_TYPE = "app";
  @Deprecated
  public static final String APPLICATION_ID = "com.zenrimex.cloud.jrtc";
}
