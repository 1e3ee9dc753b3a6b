package com.dordanor.colorize;

public final class BuildConfig {

  public static final String APPLICATION_ID = "com.dordanor.colorize";
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final boolean REAL_DB = true;

  public static final int VERSION_CODE = 4200;
  public static final String VERSION_NAME = "3.2";

}
