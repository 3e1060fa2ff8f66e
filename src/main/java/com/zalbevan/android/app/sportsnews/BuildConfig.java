package com.zalbevan.android.app.sportsnews;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalbevan.android.app.nfl.saintsnews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nflSaints";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "4.1.1";
}
