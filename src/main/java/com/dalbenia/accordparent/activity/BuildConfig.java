package com.dalbenia.accordparent.activity;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalbenia.accordparent.activity";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.8";
  public static final int VERSION_CODE = 20;
}
