package com.telnerex.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.telnerex.android";
  public static final String VERSION_NAME = "0.1.2";
  public static final int VERSION_CODE = 3;
  public static final String API_BASE_URL = "https://api.example";
}
