/*
 * Fetches the login announcement for the configured game and decides what comes next. An emergency
 * notice opens a notice dialog and skips the login screen. Any other notice, a processing error,
 * or a failed request goes straight to login. The last successful response is kept in the
 * singleton, so callers can read it later through getNoticeData.
 */
package com.teltario.sdk.common.helper;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.dialog.DialogHelper;

import io.sentry.Sentry;

import retrofit2.Call;

/**
 * 拉取登录公告，紧急公告时弹窗，否则进入登录
 */

public class NoticeHelper {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class NoticeHolder {
        private static final NoticeHelper INSTANCE = new NoticeHelper();
    }

    public static NoticeHelper getInstance() {
        return NoticeHolder.INSTANCE;
    }

    /**
     * Stays null until a request succeeds, which is why the getter is marked nullable.
     */
    private LoginNoticeInfo mLoginNoticeInfo;

    public void initNotice(final Activity activity) {
        RetrofitUtils.getApi().announce(Config.sGameId).enqueue(new MainThreadCallBack<LoginNoticeInfo>() {
            @Override
            public void onMainThreadSuccess(Call<LoginNoticeInfo> call, LoginNoticeInfo response) {
                super.onMainThreadSuccess(call, response);
                // The try also catches a null response, because isEmergency on null throws and
                // that path ends at the login fallback.
                try {
                    mLoginNoticeInfo = response;
                    if (mLoginNoticeInfo.isEmergency()) {
                        DialogHelper.showLoginNoticeCommonDialog(activity, mLoginNoticeInfo);
                        // Returning here is the only path that does not open login.
                        return;
                    }

                } catch (Exception e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }
                //兜底
                LoginHandler.getInstance().showLogin(activity);
            }

            @Override
            public void onMainThreadFailure(Call<LoginNoticeInfo> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                // A failed request still opens login, so the announcement never blocks entry.
                LoginHandler.getInstance().showLogin(activity);
            }
        });
    }

    @Nullable
    public LoginNoticeInfo getNoticeData() {
        return mLoginNoticeInfo;
    }

}
