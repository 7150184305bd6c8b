package com.ralderio.fieldsense;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralderio.fieldsense";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 40300157;
  public static final String VERSION_NAME = "4.3.14";
}
