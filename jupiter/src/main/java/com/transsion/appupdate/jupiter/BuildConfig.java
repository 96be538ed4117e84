package com.transsion.appupdate.jupiter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.transsion.appupdate.jupiter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100003;
  public static final String VERSION_NAME = "1.0.0.003";
}
