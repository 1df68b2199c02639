package com.dralavo.aceablede_android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean PREVIEW = false;
  public static final boolean STAGING = false;
  public static final String APPLICATION_ID = "com.dralavo.aceabledd_android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defensive_driving";
  public static final int VERSION_CODE = 1023;
  public static final String VERSION_NAME = "3.9.3";
  // Field from build type: release
  public static final String brandId = "ACE";
}
