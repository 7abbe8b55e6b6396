/*
 * Sends the SDK's startup reports: a launch record, a channel lookup that switches tracking on or
 * off, and the active report from ActiveHelper. startupRecord enqueues all three asynchronously,
 * so their responses come back in no fixed order. State is shared through static Config fields.
 * Config.application must be set before the first getInstance call, because mApplication is read
 * when the singleton is built.
 */
package com.teltario.sdk.common.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.TrackingUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class StartupRecordHelper {

    private final Application mApplication = Config.application;

    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * loading makes that creation happen once.
     */
    private static class StartupRecordHolder {
        private static final StartupRecordHelper INSTANCE = new StartupRecordHelper();
    }

    public static StartupRecordHelper getInstance() {
        return StartupRecordHelper.StartupRecordHolder.INSTANCE;
    }

    /*
        启动记录(上传一次数据，与存储有关系)
     */
    public void startupRecord() {
        startRecord();

        getGameBoxChannel();

        ActiveHelper.getInstance().postActive();
    }

    private void getGameBoxChannel() {

        RetrofitUtils.getApi().getGameBoxChannel().enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject body) {
                super.onMainThreadSuccess(call, body);
                LogUtils.log("channel = " + body);
                // optString yields an empty string when the key is missing, so channel is never
                // null here. "GH_02" turns the tracking flag off and skips initialization; an
                // empty channel initializes tracking with "_default_".
                String channel = body.optString("game_box_channel");
                if ("GH_02".equals(channel)) {
                    Config.sOpenReyun = false;
                } else {
                    Config.sOpenReyun = true;

                    if (channel.equals("")) {
                        TrackingUtils.initWithKeyAndChannelId(mApplication, "_default_");
                    } else {
                        TrackingUtils.initWithKeyAndChannelId(mApplication, channel);
                    }
                }
            }
        });
    }

    /*
        启动记录
     */
    private void startRecord() {

        SharedPreferences sharedPreferences = mApplication.getSharedPreferences("BeierSDK", Context.MODE_PRIVATE);
        //是否是第一次启动
        boolean isFirstLaunch = sharedPreferences.getBoolean("isFirstLaunch", true);
        // The flag is cleared before the request is sent, so only the first call on this install
        // reports true, even if that request fails.
        if (isFirstLaunch) sharedPreferences.edit().putBoolean("isFirstLaunch", false).apply();

        Map<String, String> params = new HashMap<>();
        params.put("game_id", Config.sGameId);
        params.put("channel", Config.sChannel);
        params.put("is_first_launch", String.valueOf(isFirstLaunch));
        params.put("android_id", Config.sAndroidId);
        params.put("imei", Config.sImei);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        // The response is not inspected; a bare MainThreadCallBack with no overrides is used.
        RetrofitUtils.getApi().record(body).enqueue(new MainThreadCallBack<>());
    }
}
