package com.pelletra.watch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelletra.watch";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 546;
  public static final String VERSION_NAME = "3.2.3";
  public static final String HOST = "https://www.schoolwatch.example/api/app/v1/";
  public static final String H5 = "https://www.watchvendor.example/app/h5/";
  public static final String CDN = "http://cdn.watchvendor.example/";
}
