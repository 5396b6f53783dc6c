package com.norrenex.constellations3dlivewallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norrenex.constellations3dlivewallpaper";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "1.2.10";
}
