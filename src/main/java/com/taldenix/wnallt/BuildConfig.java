package com.taldenix.wnallt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.taldenix.wnallt";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3003;
    public static final String VERSION_NAME = "3.0.0.3";

    public BuildConfig() {
    }
}
