package com.mivitra.taxi;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.mivitra.avionic";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Avionic";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "3.2.0";
    public static final String APP_ID = "avionic_p";
    public static final int APP_REVISION = 15255;
    public static final boolean IS_TERM_CLICKABLE = true;
    public static final String FLEET_ID = "avionic";
    public static final String URL_LOCATION = "https://maps.vendor.example:443";
    public static final String URL = "https://dispatch.vendor.example:443";
}
