package com.transsion.appupdate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.transsion.appupdate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "itel";
  public static final int VERSION_CODE = 2000011;
  public static final String VERSION_NAME = "2.0.0.011";
}
