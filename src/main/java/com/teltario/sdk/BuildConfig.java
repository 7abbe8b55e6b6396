package com.teltario.sdk;

public final class BuildConfig {
        public static final long BUILD_TIME = 0L;

        public static final String BUILD_TYPE = "release";

        public static final boolean DEBUG = false;

        public static final String FLAVOR = "publish";

        public static final String LIBRARY_PACKAGE_NAME = "com.teltario.sdk";

        public static final String SDK_VERSION = "4.5.3";

        public static final String API_LOGIN_NOTICE_HOST = "https://sdk-announce-api.gamesdk.example/v4d1/";

        public static final String SDK_API_HOST = "https://sdk-api.gamesdk.example/v4d5/";

        public static final String ZQZS_API_HOST = "https://app-api.gamesdk.example/v5d3/";

        public static final String BEIER_STATIC_URL = "https://sdk-static.gamesdk.example/sdk/entrance/";

        public static final String WEB_ZQZS_API_HOST = "https://app-static.gamesdk.example/web/entrance/";
}
