package com.dordanor.base;

public final class BuildConfig {

  public static final boolean ANALYTICS_ENABLED = true;
  public static final boolean CRASH_REPORTS_ENABLED = true;
  public static final boolean MATERIAL_DESIGN_ENABLED = true;
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dordanor.base";
  public static final String BUILD_TYPE = "release";

  public static final boolean IS_SDK = false;

  public static final boolean SHOW_ICON_BOUNDS = false;

}
