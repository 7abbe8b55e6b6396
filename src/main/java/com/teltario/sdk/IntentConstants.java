/*
 * Defines the extra keys that screens use to pass navigation origin, toolbar, rebate and
 * proxy-class data; each key's value equals its own name.
 */
package com.teltario.sdk;

public class IntentConstants {

    public static final String NAVIGATION_ORIGIN_KEY = "NAVIGATION_ORIGIN_KEY";

    public static final String TOOLBAR_SINGLE_BACK_KEY = "TOOLBAR_SINGLE_BACK_KEY";

    public static final String REBATE_TYPE_KEY = "REBATE_TYPE_KEY";

    public static final String REBATE_ID_KEY = "REBATE_ID_KEY";

    /**
     * ProxyActivity要创建的BaseActivity子类的类名
     */
    public static final String PROXY_GHOST_CLASS_KEY = "PROXY_GHOST_CLASS_KEY";

}
