package com.welvalia.redtag;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welvalia.redtag";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "38.0.000";
  public static final String BASE_URL = "https://www.loyalty.example";
  public static final String BASE_URL_SHOPIFY = "https://store.example";
  public static final String API = "/api/";
}
