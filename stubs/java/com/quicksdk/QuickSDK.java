// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * 保存游戏设置的各个回调，渠道适配器把结果交给它们。
 */
public class QuickSDK {
    private InitNotifier mInitNotifier;
    private ExitNotifier mExitNotifier;
    private LogoutNotifier mLogoutNotifier;
    private LoginNotifier mLoginNotifier;
    private SwitchAccountNotifier mSwitchAccountNotifier;
    private PayNotifier mPayNotifier;

    private QuickSDK() {
    }

    public static QuickSDK getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final QuickSDK INSTANCE = new QuickSDK();
    }

    public InitNotifier getInitNotifier() {
        return mInitNotifier;
    }

    public void setInitNotifier(InitNotifier notifier) {
        mInitNotifier = notifier;
    }

    public ExitNotifier getExitNotifier() {
        return mExitNotifier;
    }

    public void setExitNotifier(ExitNotifier notifier) {
        mExitNotifier = notifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return mLogoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier notifier) {
        mLogoutNotifier = notifier;
    }

    public LoginNotifier getLoginNotifier() {
        return mLoginNotifier;
    }

    public void setLoginNotifier(LoginNotifier notifier) {
        mLoginNotifier = notifier;
    }

    public SwitchAccountNotifier getSwitchAccountNotifier() {
        return mSwitchAccountNotifier;
    }

    public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        mSwitchAccountNotifier = notifier;
    }

    public PayNotifier getPayNotifier() {
        return mPayNotifier;
    }

    public void setPayNotifier(PayNotifier notifier) {
        mPayNotifier = notifier;
    }
}
