package com.zalroria.myai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalroria.quickreply";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "apk";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "1.1.92";
  public static final String BUILD_FLAVOR = "apk";
}
