/*
 * Public static entry points for the host game. Each method throws NullPointerException for a null
 * activity, receiver or params. Exit, login, logout and pay also throw IllegalStateException until
 * init has created the TeltarioGame instance. These four post their work to the UI thread through
 * RuntimeUtils and log the action name right after posting, possibly before the work runs. The
 * private constructor keeps the class from being instantiated.
 */
package com.teltario.sdk;

import android.app.Activity;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.ClickUtils;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.dialog.ExitDialog;
import com.teltario.sdk.event.SDKEventReceiver;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.params.SDKParams;

import org.json.JSONObject;

/**
 * description: SDK对外入口
 */
public class TeltarioGameSDK {

    private TeltarioGameSDK() {

    }

    /**
     * 为SDK注册事件监听器
     * @param eventReceiver SDK事件监听器
     */
    public static void registerSDKEventReceiver(SDKEventReceiver eventReceiver) {

        // Rejecting null here means the event manager is never handed one.
        if (eventReceiver == null) {
            throw new NullPointerException("eventReceiver is null");
        }
        TeltarioEventManager.getInstance().registerSDKEventReceiver(eventReceiver);
        LogUtils.log("action=>registerSDKEventReceiver");
    }

    /**
     * 为SDK注销事件监听器
     * @param eventReceiver SDK事件监听器
     */
    public static void unregisterSDKEventReceiver(SDKEventReceiver eventReceiver) {

        if (eventReceiver == null) {
            throw new NullPointerException("eventReceiver is null");
        }
        TeltarioEventManager.getInstance().unregisterSDKEventReceiver(eventReceiver);
        LogUtils.log("action=>unregisterSDKEventReceiver");
    }

    /**
     * SDK初始化入口方法
     * @param activity 初始化参数
     */
    public static void init(final Activity activity)
            throws NullPointerException {

        //检查并初始化SDK
        checkActivity(activity);
        // Repeated calls keep the first TeltarioGame instance.
        TeltarioGame.init(activity);

        LogUtils.log("action=>init");
    }

    /**
     * Global SDK退出游戏方法
     * @param activity Global SDK调用activity
     */
    public static void exit(final Activity activity)
            throws NullPointerException, IllegalStateException {

        //检查调用参数并检查SDK初始化
        checkActivity(activity);
        // getInstance returns null until init has run, which is how a call before init is
        // detected.
        TeltarioGame sdk = TeltarioGame.getInstance();
        if (sdk == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        //执行退出游戏
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {


            @Override
            public void run() {

                ExitDialog.doExitGame(activity);
            }
        });

        LogUtils.log("action=>exit");
    }

    /**
     * Global SDK登录方法
     * @param activity Global SDK调用activity
     */
    public static void login(final Activity activity)
            throws NullPointerException, IllegalStateException {

        //检查调用参数并检查SDK初始化
        checkActivity(activity);
        TeltarioGame sdk = TeltarioGame.getInstance();
        if (sdk == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        //执行登录方法
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {

            @Override
            public void run() {

                // The whole flow, including the privacy and notice checks, runs inside
                // LoginHandler.login.
                LoginHandler.getInstance().login(activity);
            }
        });

        LogUtils.log("action=>login");
    }

    /**
     * Global SDK登出方法
     * @param activity Global SDK调用activity
     */
    public static void logout(final Activity activity) {

        //检查调用参数并检查SDK初始化
        checkActivity(activity);
        TeltarioGame sdk = TeltarioGame.getInstance();
        if (sdk == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        //执行登出方法
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {

            @Override
            public void run() {

                // Goes through LoginHandler, which logs out with both flags false.
                LoginHandler.getInstance().logout(activity);
            }
        });

        LogUtils.log("action=>logout");
    }

    /**
     * Global SDK支付方法
     * @param activity Global SDK调用activity
     * @param params 支付参数
     */
    public static void pay(final Activity activity, final SDKParams params) {

        //检查点击频率，检查调用参数并检查SDK初始化
        if (ClickUtils.isFastDoubleClick()) {
            // A repeated tap within ClickUtils' window returns silently before any argument check,
            // so even a null activity goes unreported then.
            return;
        }
        checkActivity(activity);
        if (params == null) {
            throw new NullPointerException("params is null");
        }
        TeltarioGame sdk = TeltarioGame.getInstance();
        if (sdk == null) {
            throw new IllegalStateException("you need to initialize first");
        }

        //执行支付方法
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {

            @Override
            public void run() {

                //如果用户已登录则通过悬浮窗发起支付
                if (UserManager.getSingleton().isLoggedIn()) {

                    // Login state is read when the posted task runs, not when pay was called; the
                    // parameters are wrapped in a new JSONObject.
                    JSONObject payParams = new JSONObject(params.getParams());
                    TeltarioFloat.pay(activity, payParams);
                } else {

                    // A logged-out user only sees a toast saying the account is not logged in, and
                    // no payment starts.
                    RuntimeUtils.getInstance().toast(activity, "账户未登录");
                }
            }
        });

        LogUtils.log("action=>pay");
    }

    /**
     * 检查Activity入参对象空指针报错
     * @param activity 对象
     */
    private static void checkActivity(Activity activity) {

        // Shared null check that fails at once with a message, rather than later inside a posted
        // task.
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
    }
}
