package com.teltario.sdk;

import com.teltario.example.GameActivity;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.example.GameRun;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the tests that run the example game: each test starts as a new game process would, with
 * the SDK's process-wide singletons cleared (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

    private static final java.util.TimeZone HOST_ZONE = java.util.TimeZone.getDefault();

    @Before
    public void resetSdk() throws Exception {
        setStatic(TeltarioGame.class, "sInstance", null);
        TeltarioEventManager.getInstance().getReceivers().clear();
        // 设备标识与 tracking 替身：新进程里没有内存中的 gid、设备 id
        setStatic(com.gh.gid.GidHelper.class, "singleton", null);
        com.reyun.tracking.sdk.Tracking.reset();
        // 支付：单例弹窗、下线通知的弹窗槽、防连点时间（新进程的时钟从头开始）、时长检查的处理中标记
        setStatic(com.teltario.sdk.dialog.PayDialog.class, "mPayDialog", null);
        setStatic(com.teltario.sdk.dialog.SingletonOfflineDialogHelper.class, "mSingleDialog", null);
        setStatic(com.teltario.sdk.common.utils.ClickUtils.class, "sLastViewId", 0);
        Field handling = com.teltario.sdk.common.helper.PlayTimeHelper.class.getDeclaredField("isHandling");
        handling.setAccessible(true);
        handling.set(com.teltario.sdk.common.helper.PlayTimeHelper.getInstance(), false);
        com.teltario.sdk.common.Config.sOpenReyun = false;
        com.teltario.sdk.common.Config.sOaid = "";
        // 主面板：新进程里没有面板、页面栈和选中项
        com.teltario.sdk.view.main.MainFragmentHelper panels = com.teltario.sdk.view.main.MainFragmentHelper.getInstance();
        Field panel = panels.getClass().getDeclaredField("mMainDialogFragment");
        panel.setAccessible(true);
        panel.set(panels, null);
        panels.getStackFragments().clear();
        panels.setMainSelectedViewTag(null);
        // 登录第二部分：新进程里没有登录数据，也没有切换账号、切换小号的标记（首个测试时单例尚未建立）
        if (com.teltario.sdk.common.Config.applicationContext != null) {
            com.teltario.sdk.common.manager.UserManager.getSingleton().setIsLoggedIn(false);
            com.teltario.sdk.common.manager.UserManager.getSingleton().setLoginData(null);
            com.teltario.sdk.common.SDKConfigManager.getSingleton().setSwitchSubUserData(null);
            com.teltario.sdk.common.SDKConfigManager.getSingleton().setSwitchAccount(false);
            com.teltario.sdk.common.SDKConfigManager.getSingleton().setForceManualLogin(false);
        }
        // 登录第一部分：新进程里没有上次的登录错误码和登录公告
        Field lastError = com.teltario.sdk.common.helper.LoginHelper.class.getDeclaredField("mLastLoginErrorCode");
        lastError.setAccessible(true);
        lastError.set(com.teltario.sdk.common.helper.LoginHelper.getInstance(), 0);
        Field notice = com.teltario.sdk.common.helper.NoticeHelper.class.getDeclaredField("mLoginNoticeInfo");
        notice.setAccessible(true);
        notice.set(com.teltario.sdk.common.helper.NoticeHelper.getInstance(), null);
        // 时间：GameRun.clockAtNoon 改过的时区
        java.util.TimeZone.setDefault(HOST_ZONE);
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the stand-in server and the game, and inits the SDK from the game's button. */
    protected GameActivity startAndInit() throws Exception {
        return GameRun.startAndInit();
    }
}
