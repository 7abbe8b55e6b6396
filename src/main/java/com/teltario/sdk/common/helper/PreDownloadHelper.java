/*
 * Decides whether a game still before launch blocks the player or lets login go on.
 * checkPreDownload first asks whether a hidden skip is allowed, and treats a failure as not
 * allowed. getPreDownload then reads the pre-download status. A status of "on" shows a forced
 * dialog with the opening time. Any other status, a malformed response, or a failed request calls
 * the listener's onPass. The dialog itself never calls onPass except through a double tap on its
 * title, and only when the skip was allowed.
 */
package com.teltario.sdk.common.helper;

import android.app.Activity;
import android.app.Dialog;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.download.BoxDownloadDialog;
import com.teltario.sdk.widget.DoubleTapTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 游戏预下载辅助类
 */

public class PreDownloadHelper {

    private static class PreDownloadHolder {
        private static final PreDownloadHelper INSTANCE = new PreDownloadHelper();
    }

    public static PreDownloadHelper getInstance() {
        return PreDownloadHolder.INSTANCE;
    }

    public void checkPreDownload(final Activity activity, final OnPreDownloadListener listener) {
        RetrofitUtils.getApi().checkPreDownload(Config.sGameId).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                // A missing or non-boolean "result" counts as false, which turns the double-tap
                // skip off.
                boolean result = response.optBoolean("result", false);
                getPreDownload(activity, listener, result);
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                getPreDownload(activity, listener, false);
            }

        });
    }


    /**
     * The enableBackDoor flag is passed through unchanged to the dialog and controls only the
     * double-tap skip.
     */
    public void getPreDownload(final Activity activity, final OnPreDownloadListener listener, final boolean enableBackDoor) {
        RetrofitUtils.getApi().getPreDownload(Config.sGameId).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // getString and getLong throw when a key is missing or has the wrong type. The
                    // catch below turns that into onPass, so bad data never blocks login.
                    String status = response.getString("status");
                    if ("on".equals(status)) {
                        long onlineTime = response.getLong("online_time");
                        showPreDownloadDialog(activity, onlineTime, listener, enableBackDoor);
                    } else {
                        listener.onPass();
                    }
                } catch (Exception e) {
                    listener.onPass();
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                //兜底逻辑，走正常登录流程
                listener.onPass();
            }
        });
    }

    /**
     * The dialog has no dismiss path that continues login. The exit button closes the SDK, and the
     * other button opens info while the dialog stays up.
     */
    private void showPreDownloadDialog(final Activity activity, long onlineTime, final OnPreDownloadListener listener, boolean enableBackDoor) {
        // A missing or finishing Activity cannot host the dialog, so the SDK exits instead of
        // continuing.
        if (activity != null && !activity.isFinishing()) {
            SimpleDateFormat format = new SimpleDateFormat(" M月d日 HH:mm ", Locale.CHINA);
            // online_time is in seconds and is multiplied by 1000 to get the milliseconds Date
            // expects. The pattern renders month, day and 24-hour time with spaces around it, so
            // it fits into the sentence.
            String formatStr = format.format(new Date(onlineTime * 1000L));
            String content = "该游戏将在" + formatStr + "开服，敬请期待。";
            final Dialog dialog = DialogHelper.showTitleCommonForceDialog(activity, false, true, "提示", content, "退出", "查看开服信息", new DialogHelper.OnForceNegativeListener() {
                @Override
                public void onNegative(Dialog dialog) {
                    SDKConfigManager.getSingleton().exitSDK(true);
                }
            }, new DialogHelper.OnForcePositiveListener() {
                @Override
                public void onPositive(Dialog dialog) {

                    // With the game box installed, the game's detail page opens there. Otherwise a
                    // dialog offers to download the box.
                    if (PackageUtils.isGameBoxInstalled(activity)) {
                        BoxIntentHelper.startBoxGameDetail(activity);
                    } else {
                        BoxDownloadDialog.showBoxDownloadDialog(activity);
                    }
                }
            });
            // 双击标题可跳过预下载弹窗
            if (dialog != null && enableBackDoor) {
                // This assumes the title view with that resource id is a DoubleTapTextView. A view
                // of another type would fail at this assignment.
                DoubleTapTextView titleTv = dialog.findViewById(ResUtils.getId(activity,
                        "teltario_dialog_common_title"));
                titleTv.setOnDoubleTapListener(new DoubleTapTextView.OnDoubleTapListener() {
                    @Override
                    public boolean onDoubleTap() {
                        // The listener is notified before the dialog is dismissed.
                        listener.onPass();
                        dialog.dismiss();
                        return false;
                    }
                });
            }
        } else {
            // The SDK exits when the Activity is missing or finishing.
            SDKConfigManager.getSingleton().exitSDK(true);
        }

    }


    public interface OnPreDownloadListener {
        void onPass();
    }
}
