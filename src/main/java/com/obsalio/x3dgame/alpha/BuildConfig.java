package com.obsalio.x3dgame.alpha;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obsalio.f1.lanbebex.taptap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lanbebex2";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
