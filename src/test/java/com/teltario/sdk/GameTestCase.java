package com.teltario.sdk;

import com.gh.gid.GidHelper;
import com.reyun.tracking.sdk.Tracking;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.LoginHelper;
import com.teltario.sdk.common.helper.NoticeHelper;
import com.teltario.sdk.common.helper.PlayTimeHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.ClickUtils;
import com.teltario.sdk.dialog.PayDialog;
import com.teltario.sdk.dialog.SingletonOfflineDialogHelper;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.view.main.MainFragmentHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.TimeZone;

/**
 * Base of the tests that run the example game: each test starts as a new game process would, with
 * the SDK's process-wide singletons cleared (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

    /**
     * Read once when the class loads, before any test can change the default, so each reset puts
     * back the machine's own zone.
     */
    private static final TimeZone HOST_ZONE = TimeZone.getDefault();

    @Before
    public void resetSdk() throws Exception {
        setStatic(TeltarioGame.class, "sInstance", null);
        TeltarioEventManager.getInstance().getReceivers().clear();
        // 设备标识与 tracking 替身：新进程里没有内存中的 gid、设备 id
        setStatic(GidHelper.class, "singleton", null);
        Tracking.reset();
        // 支付：单例弹窗、下线通知的弹窗槽、防连点时间（新进程的时钟从头开始）、时长检查的处理中标记
        setStatic(PayDialog.class, "mPayDialog", null);
        setStatic(SingletonOfflineDialogHelper.class, "mSingleDialog", null);
        // Zero means no view has been clicked yet, so the first click of a test is not weighed
        // against a click from an earlier test.
        setStatic(ClickUtils.class, "sLastViewId", 0);
        Field handling = PlayTimeHelper.class.getDeclaredField("isHandling");
        handling.setAccessible(true);
        // isHandling is an instance field, so it is cleared on the object getInstance returns
        // rather than through setStatic.
        handling.set(PlayTimeHelper.getInstance(), false);
        Config.sOpenReyun = false;
        Config.sOaid = "";
        // 主面板：新进程里没有面板、页面栈和选中项
        MainFragmentHelper panels = MainFragmentHelper.getInstance();
        Field panel = panels.getClass().getDeclaredField("mMainDialogFragment");
        panel.setAccessible(true);
        panel.set(panels, null);
        // The panel helper itself stays; only its fragment, page stack and selected tab are
        // emptied.
        panels.getStackFragments().clear();
        panels.setMainSelectedViewTag(null);
        // 登录第二部分：新进程里没有登录数据，也没有切换账号、切换小号的标记（首个测试时单例尚未建立）
        if (Config.applicationContext != null) {
            UserManager.getSingleton().setIsLoggedIn(false);
            UserManager.getSingleton().setLoginData(null);
            SDKConfigManager.getSingleton().setSwitchSubUserData(null);
            SDKConfigManager.getSingleton().setSwitchAccount(false);
            SDKConfigManager.getSingleton().setForceManualLogin(false);
        }
        // 登录第一部分：新进程里没有上次的登录错误码和登录公告
        Field lastError = LoginHelper.class.getDeclaredField("mLastLoginErrorCode");
        lastError.setAccessible(true);
        lastError.set(LoginHelper.getInstance(), 0);
        Field notice = NoticeHelper.class.getDeclaredField("mLoginNoticeInfo");
        notice.setAccessible(true);
        notice.set(NoticeHelper.getInstance(), null);
        // 时间：GameRun.clockAtNoon 改过的时区
        TimeZone.setDefault(HOST_ZONE);
    }

    /**
     * Looks up the field declared on exactly this class, not an inherited one, and sets it with a
     * null receiver, so it works only for static fields; a renamed field fails the test with
     * NoSuchFieldException.
     */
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
