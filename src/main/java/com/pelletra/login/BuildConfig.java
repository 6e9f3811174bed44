package com.pelletra.login;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelletra.login";
  public static final String BUILD_TYPE = "release";
  public static final String AUTH_SECRET = "YOUR_AUTH_SECRET";
  public static final String WXID = "YOUR_WECHAT_APP_ID";
}
