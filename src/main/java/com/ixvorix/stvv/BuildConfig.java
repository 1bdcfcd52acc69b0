package com.ixvorix.stvv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvorix.fortuna";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fortuna";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "4.4.2";
  public static final String SERVER = "aws";
  public static final String NAME = "fortuna";
}
