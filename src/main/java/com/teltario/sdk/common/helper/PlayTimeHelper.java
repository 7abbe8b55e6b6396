/*
 * Reports play state to the server and reacts to minor-play limits in its answer. A main-looper
 * Handler carries one message type. Each handled message sends the action, and unless the action
 * is stop it queues a "continue" report five minutes later. The loop ends once the user is logged
 * out. A limit response that forbids play opens an offline dialog, and a flag keeps that dialog
 * from stacking while it is open. Separately, recordPlayTime posts two one-shot duration reports,
 * at two and at five minutes.
 */
package com.teltario.sdk.common.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.dialog.OfflineDialogHelper;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 上报游戏时长并检查未成年人限制
 */

public class PlayTimeHelper implements Handler.Callback {

    /**
     * Holder idiom: the single instance, and with it the Handler, is created lazily the first time
     * getInstance is called.
     */
    private static class PlayTimeHolder {
        private static final PlayTimeHelper INSTANCE = new PlayTimeHelper();
    }

    public static PlayTimeHelper getInstance() {
        return PlayTimeHolder.INSTANCE;
    }

    /**
     * The only message code handleMessage acts on. removeMessages also uses it to cancel pending
     * reports.
     */
    private static final int RECORD_PLAY_TIME_WHAT = 111;
    public static final String RECORD_PLAY_ACTION_START = "start";
    public static final String RECORD_PLAY_ACTION_CONTINUE = "continue";
    public static final String RECORD_PLAY_ACTION_STOP = "stop";

    public static final String LOGIN_LIMIT_TYPE_RUNNING = "running";
    public static final String LOGIN_LIMIT_TYPE_LOGGING = "logging";

    /**
     * Both delays are in milliseconds, 120000 and 300000, the units postDelayed and
     * sendMessageDelayed expect.
     */
    private static final int RECORD_PLAY_TIME_TWO_MINUTES = 2 * 60 * 1000;

    private static final int RECORD_PLAY_TIME_FIVE_MINUTES = 5 * 60 * 1000;

    /**
     * Bound to the main looper, so every report is triggered on the UI thread whichever thread
     * posts it.
     */
    private final Handler mHandler;
    /**
     * Set while an offline dialog is up and cleared by every listener callback. Limit responses
     * that arrive meanwhile are ignored.
     */
    private boolean isHandling = false;

    private PlayTimeHelper() {
        mHandler = new Handler(Looper.getMainLooper(), this);
    }


    /**
     * 上报游戏运行状态并检查限制，未停止时每五分钟继续上报
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == RECORD_PLAY_TIME_WHAT) {
            // A message with no String payload is treated as a continue report.
            String action = RECORD_PLAY_ACTION_CONTINUE;
            if (msg.obj instanceof String) {
                action = (String) msg.obj;
            }

            // When logged out nothing is sent and no follow-up is queued, so the five-minute chain
            // stops until someone calls sendRecordPlayTimeEvent again.
            if (UserManager.getSingleton().isLoggedIn()) {
                recordPlayTimeAndCheckLimit(action);
                if (!RECORD_PLAY_ACTION_STOP.equals(action)) {
                    sendRecordPlayTimeEvent(PlayTimeHelper.RECORD_PLAY_ACTION_CONTINUE, RECORD_PLAY_TIME_FIVE_MINUTES);
                }
            }
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    }

    public void sendRecordPlayTimeEvent(String action, long postTime) {
        Message msg = new Message();
        msg.obj = action;
        msg.what = RECORD_PLAY_TIME_WHAT;
        // An immediate send first cancels every pending report, so starting or stopping never
        // leaves an older delayed continue in the queue. A delayed send cancels nothing.
        if (postTime <= 0) {
            mHandler.removeMessages(RECORD_PLAY_TIME_WHAT);
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessageDelayed(msg, postTime);
        }

    }

    /**
     * The action goes to the limit-check endpoint with the running limit type and the current
     * access token. Only a success response is acted on.
     */
    private void recordPlayTimeAndCheckLimit(String action) {
        RetrofitUtils.getApi().checkMinorLimit(UserManager.getSingleton().getAccessToken(),
                action,
                LOGIN_LIMIT_TYPE_RUNNING).enqueue(new MainThreadCallBack<MinorLimit>() {
            @Override
            public void onSuccess(Call<MinorLimit> call, MinorLimit response) {
                super.onSuccess(call, response);
                handleOffline(response);
            }
        });
    }

    private void handleOffline(final MinorLimit minorLimit) {
        if (!isHandling) {
            final Activity activity = Config.activity;
            // The dialog opens only when the response forbids play, a current Activity exists, and
            // the user is still logged in when the response arrives.
            if (!minorLimit.isCanLogin() && activity != null && UserManager.getSingleton().isLoggedIn()) {
                isHandling = true;
                OfflineDialogHelper.handleMinorLimit(activity, minorLimit, UserManager.getSingleton().getLoginData().getUser().getUsername(), new OfflineDialogHelper.OnMinorLimitListener() {
                    @Override
                    public void onCancel() {
                        isHandling = false;
                    }

                    @Override
                    public void onRealNameSuccess(boolean isMinor) {
                        isHandling = false;
                    }

                    @Override
                    public void onIllegal(String message) {
                        isHandling = false;
                    }

                    @Override
                    public void onSwitchAccount() {
                        // Switching account goes through LoginHandler with true as its second
                        // argument before the flag is cleared.
                        LoginHandler.getInstance().switchAccount(activity, true);
                        isHandling = false;
                    }
                }, "game");
            }
        }
    }

    /**
     * 游戏时长统计
     */
    public void recordPlayTime() {
        // Each runnable fires once. Their durations of 120 and 300 match the two- and five-minute
        // delays counted in seconds. Calling this again adds another pair without removing the
        // earlier pair.
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                postPlayTime(120);
            }
        };
        RuntimeUtils.getInstance().getHandler().postDelayed(runnable1, RECORD_PLAY_TIME_TWO_MINUTES);
        Runnable runnable2 = new Runnable() {
            @Override
            public void run() {
                postPlayTime(300);
            }
        };
        RuntimeUtils.getInstance().getHandler().postDelayed(runnable2, RECORD_PLAY_TIME_FIVE_MINUTES);
    }

    private void postPlayTime(final int time) {
        // Skipped silently when logged out, so a delayed report that fires after logout sends
        // nothing.
        if (UserManager.getSingleton().isLoggedIn()) {
            HashMap<String, Integer> params = new HashMap<>();
            params.put("duration", time);
            // The body is the JSON object {"duration": time}, for example {"duration":120} from
            // the first runnable.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
            RetrofitUtils.getApi().recordPlayTime(UserManager.getSingleton().getAccessToken(), requestBody).enqueue(new MainThreadJsonCallBack() {
                @Override
                public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                    super.onMainThreadSuccess(call, response);
                    LogUtils.log("time:" + time);
                }
            });
        }

    }
}
