package com.dornenor.guardas;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dornenor.guardascanalparamo";
  public static final String BUILD_TYPE = "canal_paramo";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.3.4";
}
