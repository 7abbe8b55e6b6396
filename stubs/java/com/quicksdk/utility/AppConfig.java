// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.utility;

import java.util.HashMap;

/**
 * 打包时写入的渠道配置。替身里固定为本渠道 shanqu 的值。
 */
public class AppConfig {
    private final HashMap<String, String> mConfig = new HashMap<String, String>();

    private AppConfig() {
        mConfig.put("quicksdk_channel_name", "shanqu");
    }

    public static AppConfig getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final AppConfig INSTANCE = new AppConfig();
    }

    /**
     * 没有的键返回 null。
     */
    public String getConfigValue(String key) {
        return mConfig.get(key);
    }

    public int getChannelType() {
        return 0;
    }

    public String getProductCode() {
        return "";
    }
}
