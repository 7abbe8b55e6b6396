/*
 * Runs the post-login dialogs as a fixed chain in which each dialog's onNext callback starts the
 * next: high-paid user, voucher, rebate, text, then image and game-box hint. Flags stored through
 * SPUtils decide whether the tail of the chain runs. The helper also routes a Link either to the
 * in-app web page or to DirectHelper.
 */
package com.teltario.sdk.dialog.loginqueue;

import android.app.Activity;
import android.content.Context;

import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.dialog.loginqueue.highpaiduser.HighPaidUserDialog;
import com.teltario.sdk.dialog.loginqueue.image.LoginImageDialog;
import com.teltario.sdk.dialog.loginqueue.rebate.LoginRebateDialog;
import com.teltario.sdk.dialog.loginqueue.text.LoginTextDialog;
import com.teltario.sdk.dialog.loginqueue.voucher.VoucherDialog;
import com.teltario.sdk.download.BoxDownloadDialog;
import com.teltario.sdk.view.WebActivity;

public class LoginQueueDialogHelper {

    /**
     * Global, not per user: once the hint has been shown, it is not shown again for any account.
     */
    private static final String SHOW_GAME_BOX_HINT_KEY = "SHOW_GAME_BOX_HINT_KEY";

    /**
     * Builds a per-username key so each account tracks its own first login. When no user is logged
     * in, it reports through ExceptionHelper and falls back to the bare prefix, which all accounts
     * share.
     */
    public static String getUserFirstLoginKey() {
        String result;
        if (UserManager.getSingleton().isLoggedIn()) {
            result = "USER_FIRST_LOGIN_KEY" + UserManager.getSingleton().getLoginData().getUser().getUsername();
        } else {
            ExceptionHelper.throwExceptionInDebug("当前未登录,无法获取标记当前账号是否首次登录的KEY");
            result = "USER_FIRST_LOGIN_KEY";
        }
        return result;
    }

    /**
     * Entry point; the chain advances only when each dialog invokes its listener.
     */
    public static void showLoginQueueDialogs(final Activity activity) {
        showHighPaidUserDialog(activity);
    }

    private static void showHighPaidUserDialog(final Activity activity) {
        HighPaidUserDialog.showHighPaidUserDialog(activity, new OnLoginQueueListener() {
            @Override
            public void onNext() {
                showVoucherDialog(activity);
            }
        });
    }

    private static void showVoucherDialog(final Activity activity) {
        VoucherDialog.showNewVoucher(activity, new OnLoginQueueListener() {
            @Override
            public void onNext() {
                showLoginRebateDialog(activity);
            }
        });
    }

    private static void showLoginRebateDialog(final Activity activity) {
        LoginRebateDialog.showLoginRebateDialog(activity,new OnLoginQueueListener() {
            @Override
            public void onNext() {
                showLoginTextDialog(activity);
            }
        });
    }

    private static void showLoginTextDialog(final Activity activity) {
        LoginTextDialog.showLoginTextDialog(activity,new OnLoginQueueListener() {
            @Override
            public void onNext() {
                // Defaults to true, so an account with no stored flag counts as a first login.
                boolean userFirstLogin = SPUtils.getBoolean(getUserFirstLoginKey(), true);
                // A first login only clears the flag and ends the chain; the image and game-box
                // dialogs start from the second login.
                if (userFirstLogin) {
                    //第一次
                    SPUtils.setBoolean(getUserFirstLoginKey(), false);
                } else {
                    //第N次
                    showLoginImageDialog(activity);
                }
            }
        });
    }

    private static void showLoginImageDialog(final Activity activity) {
        LoginImageDialog.showLoginImageDialog(activity,new OnLoginQueueListener() {
            @Override
            public void onNext() {
                showGameBoxHintDialog(activity);
            }
        });
    }

    private static void showGameBoxHintDialog(Activity activity) {
        boolean showGameBoxHint = SPUtils.getBoolean(SHOW_GAME_BOX_HINT_KEY, true);
        if (!PackageUtils.isGameBoxInstalled(activity)) {
            if (showGameBoxHint) {
                long firstStartupTime = SDKConfigManager.getSingleton().getFirstStartupTime();
                // The hint shows when 0 to 6 days have passed since first startup; for example,
                // day 3 shows it, while day 7 or a negative offset skips it and leaves the flag
                // true for a later login.
                int days = TimeUtils.getDaysBetweenOffset(firstStartupTime, System.currentTimeMillis());
                if (days < 0 || days > 6) {
                    //第7天或以上 不弹
                } else {
                    // The flag is cleared before showing, so the hint appears at most once.
                    SPUtils.setBoolean(SHOW_GAME_BOX_HINT_KEY, false);
                    BoxDownloadDialog.showBoxDownloadDialog(activity);
                }
            }
        }
    }

    public static void directToSpecificPage(Context context, Link link) {
        // Only links with scheme sdk and type url open WebActivity; every other link goes to
        // DirectHelper.
        if ("sdk".equals(link.getHrefScheme()) && "url".equals(link.getHrefType())) {
            WebActivity.startActivityByUrl(context, link.getHrefLink());
        } else {
            DirectHelper.directToSpecificPage(context, link);
        }
    }

}
