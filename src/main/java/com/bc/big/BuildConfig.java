package com.bc.big;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.bc.big";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "defaultFlavorNativeadsprod";
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "4.1.3";
    public static final String refererHeaderValue = "REFERER_HEADER_VALUE";
    public static final String seriesSearchURL = "https://cdn.example/content_live/ebs50gb/content/LEV/SearchResult3.json@2x";
    public static final String FLAVOR_localadd = "defaultFlavor";
    public static final String FLAVOR_productionadd = "nativeadsprod";
    public static final String adUnitIdEpisode = "ca-app-pub-0000000000000000/0000000000";
    public static final String adUnitIdHome = "ca-app-pub-0000000000000000/1111111111";
}
