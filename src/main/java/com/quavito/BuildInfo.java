/*
 * Holds compile-time constants describing this build: its type, flavor, debug flag, version name
 * and code, and package identifiers.
 */
package com.quavito;

public final class BuildInfo {
  public static final String BUILD_TYPE = "release";

  public static final String LIBRARY_PACKAGE_NAME = "com.quavito";
  /**
   * Deprecated; carries the same value as LIBRARY_PACKAGE_NAME.
   */
  @Deprecated public static final String APPLICATION_ID = "com.quavito";

  public static final String FLAVOR = "full";
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "3.3.0";
  public static final int VERSION_CODE = 30300;
  public static final String GIT_HASH = "";
  public static final String IS_CLEAN_BUILD = "true";
}
