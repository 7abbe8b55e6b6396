/*
 * Relays TeltarioGameSDK events to the adapter singletons. Init results and exit success go to
 * SdkAdapter; login, logout and login-cancel events go to UserAdapter; pay success and user exit
 * go to PayAdapter. The exit-cancel and order-creation events are accepted but do nothing. The
 * activity given at construction is passed to UserAdapter.loginSuccessed for its QuickSDK server
 * login.
 */
package com.quicksdk.apiadapter.shanqu;

import android.app.Activity;
import android.util.Log;

import com.teltario.sdk.data.OrderInfo;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.SDKEventReceiver;
import com.teltario.sdk.event.TeltarioSubscribe;

/**
 * Registered with TeltarioGameSDK in SdkAdapter.init. The SDK calls each private method by the event
 * key in its TeltarioSubscribe annotation, and each one hands off to the matching adapter.
 */
public class TeltaRioSDKEventReceiver implements SDKEventReceiver {

    private static final String tag = "channel.shanqu";
    /**
     * Needed because the QuickSDK server login in UserAdapter takes an activity.
     */
    private Activity activity;
    String token1;

    public TeltaRioSDKEventReceiver(Activity activity) {
        this.activity = activity;
    }

    /**
     * SDK 初始化成功回调，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_INIT_SUCCESS}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_INIT_SUCCESS)
    private void onInitSuccess() {
        Log.e(tag,"oninitsuccess");
        SdkAdapter.getInstance().initSuccessed();
    }

    /**
     * SDK 初始化失败回调，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_INIT_FAILURE}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_INIT_FAILURE)
    private void onInitFailure() {
        // The failure event carries no detail, so an empty message is reported.
        SdkAdapter.getInstance().initFailed("");
    }

    /**
     * SDK 登录成功回调，只返回 token，uid 与用户名传空
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_LOGIN_SUCCESS)
    private void onLoginSuccess(String token) {
        Log.e(tag,"onloginsuccess");
        // Only the token's length is logged, never the token itself.
        Log.d(tag, "token length=" + (token == null ? 0 : token.length()));
        // The game is not told yet; UserAdapter first checks the token with the QuickSDK server
        // and notifies only when that call answers.
        UserAdapter.getInstance().loginSuccessed(activity, "", "", token);
        token1=token;
    }

    /**
     * SDK 登录失败回调, 详情查看{@link com.teltario.sdk.event.SDKEventKey#ON_LOGIN_FAILURE}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_LOGIN_FAILURE)
    private void onLoginFailure(String des) {
        // The SDK's description becomes the failure message, and loginFailed turns null into an
        // empty string.
        UserAdapter.getInstance().loginFailed(des);
    }

    /**
     * SDK 登出成功回调，详情查看{@link com.teltario.sdk.event.SDKEventKey#ON_LOGOUT_SUCCESS}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_LOGOUT_SUCCESS)
    private void onLogoutSuccess() {
        Log.e(tag,"onLogoutSuccess");
        UserAdapter.getInstance().logoutSuccessed();
    }

    /**
     * SDK 登出失败回调：详情查看{@link com.teltario.sdk.event.SDKEventKey#ON_LOGOUT_FAILURE}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_LOGOUT_FAILURE)
    private void onLogoutFailure(String des) {
        UserAdapter.getInstance().logoutFailed(des);
    }

    /**
     * SDK 取消登录事件，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_LOGIN_CANCEL}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_LOGIN_CANCEL)
    private void onLoginCancel(String des) {
        // The description is dropped because loginCanceled takes no message.
        UserAdapter.getInstance().loginCanceled();
    }

    /**
     * SDK 退出成功事件回调，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_EXIT_SUCCESS}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_EXIT_SUCCESS)
    private void onExitSuccess() {
        // Only the success case is forwarded. A cancelled exit fires the empty handler below, so
        // QuickSDK's exit notifier hears nothing.
        SdkAdapter.getInstance().exitSuccessed();
    }

    /**
     * 取消退出事件回调，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_EXIT_CANCELED}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_EXIT_CANCELED)
    private void onExitCanceled() {
    }

    /**
     * 订单创建事件回调，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_CREATE_ORDER_SUCCESS}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_CREATE_ORDER_SUCCESS)
    private void onCreateOrderSuccess(OrderInfo orderInfo) {
    }

    /**
     * 取消支付事件回调，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_PAY_USER_EXIT}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_PAY_USER_EXIT)
    private void onPayUserExit(OrderInfo orderInfo) {
        Log.d(tag, "onPayUserExit()");
        // The SDK's OrderInfo, a different type from QuickSDK's OrderInfo, is ignored; PayAdapter
        // reports the order it stored in pay.
        PayAdapter.getInstance().payCanceled();
    }

    /**
     * 支付成功事件回调，详情查看 {@link com.teltario.sdk.event.SDKEventKey#ON_PAY_SUCCESS}
     */
    @TeltarioSubscribe(event = SDKEventKey.ON_PAY_SUCCESS)
    private void onPaySuccess(OrderInfo orderInfo) {
        Log.d(tag, "onPaySuccess()");
        // As with user exit, the SDK's order argument is unused and PayAdapter reports its stored
        // order.
        PayAdapter.getInstance().paySuccessed();
    }
}
