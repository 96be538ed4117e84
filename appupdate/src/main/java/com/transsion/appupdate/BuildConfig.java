package com.transsion.appupdate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.transsion.appupdate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hios";
  public static final int VERSION_CODE = 2000012;
  public static final String VERSION_NAME = "2.0.0.012";
  public static final boolean DEBUG = false;
}
