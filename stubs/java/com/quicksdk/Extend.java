// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk;

import android.app.Activity;

/**
 * 把渠道的数据交给框架的插件。这个替身不带插件，调用不做任何事。
 */
public class Extend {

    private Extend() {
    }

    public static Extend getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final Extend INSTANCE = new Extend();
    }

    public void callPlugin(Activity activity, int pluginType, Object... params) {
    }
}
