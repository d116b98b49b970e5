package com.ixdalio.meteo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdalio.austriameteo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "austriaAapi23Google";
  public static final int VERSION_CODE = 1307;
  public static final String VERSION_NAME = "3.25.0.23g";
  // Fields from product flavor: austria
  public static final String FLAVOR_country = "austria";
  // Fields from product flavor: aapi23
  public static final String FLAVOR_aapi = "aapi23";
  // Fields from product flavor: google
  public static final String FLAVOR_store = "google";
  public static final int STORE = 0;
}
