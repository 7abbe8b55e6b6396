/*
 * Holds fixed strings shared across the SDK: a website link, the authorization header name, two
 * package names, the payment page address and a platform flag of "1".
 */
package com.teltario.sdk;

/**
 * description: 常量
 */
public class Constants {

    public static final String TELTARIO_WEBSITE_URL = "https://www.gamesdk.example/?channel=ZQ_203";

    public static final String AUTHORIZATION_KEY = "Authorization";

    public static final String ZQYXH_PACKAGE_NAME = "com.beieryouxi.zqyxh";

    public static final String GHZS_PACKAGE_NAME = "com.gh.gamecenter";

    public static final String PAY_URL = "https://sdk-static.gamesdk.example/sdk/entrance/pay";

    public static final String ANDROID_FRONT = "1";

}
