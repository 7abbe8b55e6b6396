/*
 * Drives the player login flow as a lazily created singleton. login checks the activity, then
 * opens the login screen at once if an account or sub-user switch is pending. Otherwise it chains
 * privacy-policy acceptance, the pre-download check and the login notice, each step starting from
 * the previous step's onPass callback. showLogin re-fires the success event for a logged-in user
 * instead of opening LoginActivityGhost, and the switch and logout methods hand off to
 * UserManager.
 */
package com.teltario.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.NoticeHelper;
import com.teltario.sdk.common.helper.PreDownloadHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.IntentUtils;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.dialog.PrivacyPolicyDialog;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.view.LoginActivityGhost;
import com.teltario.sdk.view.login.LoginContainer;
import com.teltario.sdk.view.main.MainFragmentHelper;

public class LoginHandler {

    public static LoginHandler getInstance() {

        // The holder class loads on the first call, so INSTANCE is created once, lazily, under the
        // JVM's class-initialisation locking.
        return LoginHandler.LoginHolder.INSTANCE;
    }


    private static class LoginHolder {


        private static final LoginHandler INSTANCE = new LoginHandler();
    }


    public void login(final Activity activity) {

        Config.checkGameActivity(activity);
        // checkContext throws for null rather than returning false, so available is true whenever
        // this line completes.
        boolean available = checkContext(activity);

        if (available) {

            boolean isSwitchAccount = SDKConfigManager.getSingleton().isSwitchAccount();
            boolean isSwitchSubUser = SDKConfigManager.getSingleton().isSwitchSubUser();
            // A pending switch skips the privacy, pre-download and notice steps.
            if (isSwitchAccount || isSwitchSubUser) {

                showLogin(activity);
            } else {

                checkPrivacyPolicy(activity);
            }
        }
    }


    private void checkPrivacyPolicy(final Activity activity) {
        
        PrivacyPolicyDialog.checkPrivacyPolicy(activity, new PrivacyPolicyDialog.OnPrivacyPolicyListener() {


            @Override
            public void onPass() {
                
                checkGameServer(activity);
            }
        });
    }


    private void checkGameServer(final Activity activity) {
        PreDownloadHelper.getInstance().checkPreDownload(activity, new PreDownloadHelper.OnPreDownloadListener() {

            @Override
            public void onPass() {

                checkLoginNotice(activity);
            }
        });
    }


    private void checkLoginNotice(final Activity activity) {

        // The chain ends here; what follows the notice is left to NoticeHelper.
        NoticeHelper.getInstance().initNotice(activity);
    }


    public void showLogin(final Activity activity) {

        showLogin(activity, false);
    }


    /**
     * forceSwitch reaches the login screen as the boolean extra "force".
     */
    public void showLogin(final Activity activity, boolean forceSwitch) {

        if (UserManager.getSingleton().isLoggedIn()) {

            //如果已经登录，则重新触发登录回调
            TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_SUCCESS,
                    UserManager.getSingleton().getAccessToken());
            // The floating window is shown again alongside the repeated event, so a second login
            // call needs no screen.
            TeltarioFloat.show();
        } else {

            Bundle args = new Bundle();
            args.putBoolean("force", forceSwitch);

            IntentUtils.startActivity(activity, LoginActivityGhost.class, args);
        }
    }


    public void switchAccount(final Activity activity, boolean forcedSwitch) {

        // Inside a ProxyActivity a logged-out user gets the login container in place; every other
        // case logs out with true as the second argument.
        if (activity instanceof ProxyActivity) {

            boolean isLoggedIn = UserManager.getSingleton().isLoggedIn();
            if (!isLoggedIn) {

                LoginContainer.show(activity);
            } else {

                UserManager.getSingleton().logout(activity, true, forcedSwitch);
            }
        } else {

            UserManager.getSingleton().logout(activity, true, forcedSwitch);
        }
    }


    public void logout(final Activity activity) {

        // Plain logout passes false for both flags that switchAccount sets.
        UserManager.getSingleton().logout(activity, false, false);
    }


    public void switchSubUser(SubUserInfo subUserInfo) {
        
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGOUT_SUCCESS);
        SDKConfigManager.getSingleton().setSwitchSubUserData(subUserInfo);
        UserManager.getSingleton().invalidLoginData();
        MainFragmentHelper.getInstance().dismissMainDialog();
        TeltarioFloat.hide();
    }


    /**
     * Package-private; callers never see false, because null throws IllegalArgumentException.
     */
    boolean checkContext(Activity activity) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity should not be null");
        }

        return true;
    }
}
