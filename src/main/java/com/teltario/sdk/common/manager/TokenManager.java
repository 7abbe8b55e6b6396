/*
 * Refreshes the access token with the stored refresh token and reports the outcome through
 * IRefreshTokenCallBack. refreshToken moves the work off the main thread, because
 * refreshTokenInChildThread makes a blocking Retrofit execute call. Both methods synchronize on
 * the singleton, so concurrent refreshes run one after another, and a later caller can find the
 * already-renewed token and skip the network. On success the new login data goes into UserManager
 * and is persisted through TokenUtils.
 */
package com.teltario.sdk.common.manager;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.LoginType;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.Login;

import io.sentry.Sentry;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

public class TokenManager {

    private static class TokenHolder {
        private static final TokenManager INSTANCE = new TokenManager();
    }

    public static TokenManager getSingleton() {
        return TokenHolder.INSTANCE;
    }

    /**
     * 刷新token,在主线程调用时切换到子线程中执行
     */
    public synchronized void refreshToken(@Nullable final String invalidToken, final IRefreshTokenCallBack callBack) {
        // When the work is dispatched, this call releases the lock at once; the runnable takes the
        // lock again inside refreshTokenInChildThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RuntimeUtils.getInstance().getAppExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    refreshTokenInChildThread(invalidToken, callBack);
                }
            });
        } else {
            refreshTokenInChildThread(invalidToken, callBack);
        }
    }

    public synchronized void refreshTokenInChildThread(@Nullable final String invalidToken, @Nullable final IRefreshTokenCallBack
            callBack) {
        Context context = Config.applicationContext;
        String spAccessToken = UserManager.getSingleton().getAccessToken();
        // If the caller's failed token differs from the stored one, another refresh already
        // replaced it. For example, invalid "A" with stored "B" gives onSuccess("B") with no
        // request. A null or empty invalidToken always goes to the network.
        if (!TextUtils.isEmpty(invalidToken) && !TextUtils.isEmpty(spAccessToken) && !spAccessToken.equals(invalidToken)) {
            if (callBack != null) {
                callBack.onSuccess(spAccessToken);
            }
            return;
        }
        // UserManager returns "" when no login data is held, which lands here as a failure.
        String spRefreshToken = UserManager.getSingleton().getRefreshToken();
        if (TextUtils.isEmpty(spRefreshToken)) {
            String errorString = "refreshToken is null";
            if (callBack != null) {
                callBack.onFailure(errorString);
            }
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", spRefreshToken);
        // The server action depends on whether UserManager currently counts the session as logged
        // in.
        params.put("action", UserManager.getSingleton().isLoggedIn() ? "keep_alive" : "keep_login");
        params.put("channel", Config.sChannel);

        RequestBody disposeParamsRequestBody = RequestBody.create(MediaType.parse
                ("application/json"), new JSONObject(params).toString());
        // onSuccess runs after the try, so an exception thrown by the callback is not caught and
        // turned into a second onFailure call.
        boolean refreshed = false;
        String newAccessToken = null;
        try {
            Response<Login> loginResponse = RetrofitUtils.getApi().refreshToken
                    (disposeParamsRequestBody).execute();
            if (loginResponse.isSuccessful()) {
                Login loginData = loginResponse.body();
                // A null body is ignored by updateLoginData, but reading its token then throws,
                // which is handled by the catch.
                UserManager.getSingleton().updateLoginData(loginData);
                TokenUtils.saveToken(context, loginData, LoginType.TOKEN);
                newAccessToken = loginData.getToken().getAccess().getValue();
                refreshed = true;
            } else {
                // For a non-2xx reply, the raw error body is both the callback message and the
                // Sentry msg tag, with the HTTP code tagged alongside.
                String errorString = loginResponse.errorBody().string();
                if (callBack != null) {
                    callBack.onFailure(errorString);
                }
                SentryManager.getInstance().onEvent("TOKEN刷新失败", "code", "" + loginResponse.code(), "msg", errorString);
            }
        } catch (Exception e) {
            // Covers network and parsing errors. It sends a tagged event and also captures the
            // exception itself.
            if (callBack != null) {
                callBack.onFailure(e.toString());
            }
            SentryManager.getInstance().onEvent("TOKEN刷新失败", "code", "exception", "msg", e.toString());
            Sentry.capture(e);
            e.printStackTrace();
        }
        if (refreshed && callBack != null) {
            callBack.onSuccess(newAccessToken);
        }
    }

    public interface IRefreshTokenCallBack {

        void onSuccess(@Nullable String accessToken);

        void onFailure(@Nullable String errorMessage);
    }
}
