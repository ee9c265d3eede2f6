package com.calrerex.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.calrerex.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "devProd";
  public static final String FLAVOR_minApi = "prod";
  public static final String FLAVOR_tier = "dev";
  public static final String VERSION_NAME = "1.2.47";
  // Fields from default config.
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 248;
}
