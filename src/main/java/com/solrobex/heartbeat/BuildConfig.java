package com.solrobex.heartbeat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrobex.heartbeat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "youyi";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "";
}
