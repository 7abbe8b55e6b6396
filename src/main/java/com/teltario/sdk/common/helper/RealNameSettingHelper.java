/*
 * Loads the real-name verification settings for the configured channel and turns them into
 * decisions for the login dialog and for payment. The last successful response is kept, and until
 * one arrives a new default settings object is used. Two decisions keep per-user flags in SPUtils
 * under a fixed prefix plus the username. Each of those decision methods writes that flag on every
 * call that reaches it, so calling them only to look at the answer also changes the next answer.
 */
package com.teltario.sdk.common.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.data.RealNameSetting;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class RealNameSettingHelper {

    private static class RealNameSettingHolder {
        private static final RealNameSettingHelper INSTANCE = new RealNameSettingHelper();
    }

    public static RealNameSettingHelper getInstance() {
        return RealNameSettingHolder.INSTANCE;
    }

    private RealNameSetting mRealNameSetting;

    public void initRealNameSettings(@Nullable final OnRealNameSettingCallBack settingCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", Config.sChannel);
        // The request body is the JSON object {"channel": <configured channel>}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi().realNameSettings(requestBody).enqueue(new MainThreadCallBack<RealNameSetting>() {
            @Override
            public void onMainThreadSuccess(Call<RealNameSetting> call, RealNameSetting response) {
                // An empty real-name set is reported through ExceptionHelper, but the response is
                // still stored and passed to the callback.
                ExceptionHelper.throwExceptionInDebugOrPostSentry("RealNameSet is null", TextUtils.isEmpty(response.getRealNameSet()));
                mRealNameSetting = response;
                if (settingCallBack != null) {
                    settingCallBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Call<RealNameSetting> call, Throwable throwable) {
                // A failed request leaves any earlier stored settings untouched. If nothing was
                // stored yet, the defaults from getRealNameSetting keep being used.
                super.onFailure(call, throwable);
                if (settingCallBack != null) {
                    settingCallBack.onFailure(throwable);
                }
            }

        });

    }

    /**
     * @param userName
     * @return <是否弹出实名弹窗, 是否强制实名>
     * 配置为空时默认 <true,false>
     */
    public Pair<Boolean, Boolean> getRealNameDialogConfig(String userName) {
        Pair<Boolean, Boolean> pair;
        String realNameSet = getRealNameSetting().getRealNameSet();
        String realNamePolicy = getRealNameSetting().getRealNamePolicy();
        // If either field is empty the result falls back to (show, not enforced) whatever the
        // other field says.
        if (TextUtils.isEmpty(realNameSet) || TextUtils.isEmpty(realNamePolicy)) {
            pair = new Pair<>(true, false);
        } else {
            boolean realName, enforce = false;
            // "enforce" gives (true, true), "off" gives (false, false), and any other set value is
            // settled by the policy below. That path is never enforced.
            if ("enforce".equals(realNameSet)) {
                enforce = true;
                realName = true;
            } else if ("off".equals(realNameSet)) {
                realName = false;
            } else {
                if (realNamePolicy.equals("always")) {
                    realName = true;
                } else {
                    // Policy values other than "always" show the dialog once per username. The
                    // first call reads the default true and stores false, so every later call for
                    // that user returns false.
                    realName = SPUtils.getBoolean(REAL_NAME_ONCE_KEY + userName, true);
                    SPUtils.setBoolean(REAL_NAME_ONCE_KEY + userName, false);
                }

            }
            pair = new Pair<>(realName, enforce);
        }
        return pair;
    }

    public static final String REAL_NAME_ONCE_KEY = "REAL_NAME_ONCE_KEY";

    public boolean needRealNameByPay(String userName) {
        boolean needRealNameByPay = false;
        String payRealNameSet = getRealNameSetting().getCertificateBeforePay();
        // An empty pay setting requires real-name verification before paying.
        if (TextUtils.isEmpty(payRealNameSet)) {
            needRealNameByPay = true;
        } else {
            switch (payRealNameSet) {
                case "on":
                    needRealNameByPay = true;
                    break;
                case "off":
                    break;
                case "2":
                    // The once flag here runs the other way from the dialog's. The first call
                    // reads the default false and stores true, so a user's first payment skips
                    // verification and every later one requires it.
                    needRealNameByPay = SPUtils.getBoolean(PAY_REAL_NAME_ONCE_KEY + userName, false);
                    SPUtils.setBoolean(PAY_REAL_NAME_ONCE_KEY + userName, true);
                    break;
                default:
                    //不是这三种情况，走正常流程
                    RuntimeUtils.getInstance().toast(Config.applicationContext, "未能识别识别设置:" + payRealNameSet);

            }
        }
        return needRealNameByPay;
    }

    public static final String PAY_REAL_NAME_ONCE_KEY = "PAY_REAL_NAME_ONCE_KEY";

    @NonNull
    public RealNameSetting getRealNameSetting() {
        // Never returns null. Before a successful load each call builds a new default instance, so
        // nothing written to it is kept.
        return mRealNameSetting == null ? new RealNameSetting() : mRealNameSetting;
    }

    public interface OnRealNameSettingCallBack {
        void onSuccess(RealNameSetting realNameSetting);

        void onFailure(Throwable throwable);
    }
}
