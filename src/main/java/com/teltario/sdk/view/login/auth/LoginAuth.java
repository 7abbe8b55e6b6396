/*
 * Shows the app-authorization login screen and routes the user to the next login page. The
 * constructor attaches itself as the bridge of a ProxyActivity host, sets the layout and wires two
 * buttons. One button launches the external authorization with a fixed request code, and the other
 * runs the same routing as the back key. The authorization result arrives in onActivityResult,
 * which hands its code to LoginHelper with this object as listener while a progress dialog is
 * shown. Each of the three listener callbacks dismisses that dialog, and success or failure then
 * opens the next screen.
 */
package com.teltario.sdk.view.login.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.teltario.sdk.base.ActivityProxyBridgeImp;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.LoginPageType;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.LoginHelper;
import com.teltario.sdk.common.utils.ClickUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.view.login.LoginAutoDialog;
import com.teltario.sdk.view.login.LoginContainer;
import com.teltario.sdk.view.login.subuser.SubUserChoice;

public class LoginAuth extends ActivityProxyBridgeImp implements LoginHelper.OnLoginListener {

    /**
     * Null until an authorization code is received, so every callback checks for null before
     * dismissing it.
     */
    @Nullable
    private LoginAutoDialog mLoginAutoDialog;
    private final Activity mActivity;
    /**
     * Matched in onActivityResult so that only the result of the authorization launch is handled
     * here.
     */
    private static final int REQUEST_CODE_AUTH_LOGIN = 123;

    public static void show(final Activity activity) {
        new LoginAuth(activity);
    }

    public LoginAuth(Activity activity) {
        // Only a ProxyActivity host gets this object attached as its bridge; the layout and click
        // listeners below are set up for any Activity.
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }
        mActivity = activity;
        mActivity.setContentView(ResUtils.getLayout(mActivity, "teltario_activity_login_auth"));

        mActivity.findViewById(ResUtils.getId(mActivity, "teltario_login_auth_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the same view id inside the 2000 ms window are ignored, so the
                // authorization screen is not launched twice by a double tap.
                if (!ClickUtils.isFastDoubleClick(v.getId(), 2000L)) {
                    BoxIntentHelper.startAppAuthLogin(mActivity, REQUEST_CODE_AUTH_LOGIN);
                }
            }
        });
        mActivity.findViewById(ResUtils.getId(mActivity, "teltario_login_auth_switch_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onLoginSuccess(SubUser subUser) {
        if (null != mLoginAutoDialog) {
            mLoginAutoDialog.dismiss();
        }
        SubUserChoice.show(mActivity, subUser);
    }

    @Override
    public void onLoginFailure(boolean isAutoLogin, ErrorEntity errorEntity) {
        if (null != mLoginAutoDialog) {
            mLoginAutoDialog.dismiss();
        }
        // Every failure falls back to the password login page, whatever the isAutoLogin flag or
        // error entity say.
        LoginContainer.show(mActivity, LoginPageType.PASSWORD);
    }

    @Override
    public void onLoginCancel() {
        if (null != mLoginAutoDialog) {
            mLoginAutoDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        LoginPageType type;
        // With no saved tokens the user is sent to registration: an empty list gives REGISTER,
        // while one or more saved tokens give PASSWORD.
        if (TokenUtils.loadDirToken().size() == 0) {
            type = LoginPageType.REGISTER;
        } else {
            type = LoginPageType.PASSWORD;
        }
        LoginContainer.show(mActivity, type);
        // Returning true consumes the back key, so the page switch above replaces the default
        // behaviour.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AUTH_LOGIN == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // A RESULT_OK with null data or without a code extra only shows a toast and starts
                // no login.
                if (null != data && data.hasExtra("code")) {
                    String code = data.getStringExtra("code");
                    LoginHelper.getInstance().loginByAppAuth(mActivity, code, this);
                    // The dialog stays up until one of the three listener callbacks dismisses it.
                    mLoginAutoDialog = LoginAutoDialog.showLoginAutoDialog(mActivity);
                } else {
                    RuntimeUtils.getInstance().toast(mActivity, "无法获取授权code");
                }
            } else {
                RuntimeUtils.getInstance().toast(mActivity, "登录已取消");
            }
        }
    }
}
