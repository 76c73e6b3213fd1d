package com.ei.selfcare;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cmmobile_prod.suiviconso";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "cmmobile";
  public static final int VERSION_CODE = 2014345509;
  public static final String VERSION_NAME = "V3.3.2";
}
