// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
// Connect.login stands in for the QuickSDK server's sign-in check.
package com.quicksdk.net;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

public class Connect {

    private Connect() {
    }

    public static Connect getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final Connect INSTANCE = new Connect();
    }

    /**
     * 向 QuickSDK 服务器校验渠道登录；替身不联网，直接把用户信息交回。
     */
    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        notifier.onSuccess(userInfo);
    }
}
