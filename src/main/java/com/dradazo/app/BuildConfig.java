package com.dradazo.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dradazo.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String OAK = "YOUR_APP_KEY";
    public static final String UTSVersion = "38393230323433";
    public static final int VERSION_CODE = 3050100;
    public static final String VERSION_NAME = "3.5.1";
}
