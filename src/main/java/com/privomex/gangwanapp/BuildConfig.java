package com.privomex.gangwanapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.privomex.gangwanapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "3.0.29";
}
