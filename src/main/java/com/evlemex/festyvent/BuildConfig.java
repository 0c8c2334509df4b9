package com.evlemex.festyvent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evlemex.festyvent.feva";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "feva";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2.0.0";
}
