/*
 * Chooses and shows a dialog for a MinorLimit result and sends the user's choice back through one
 * OnMinorLimitListener. handleMinorLimit branches on the limit's reason. For "tourist_mode" with
 * login allowed, the real-name config for the user decides between a real-name flow and onCancel.
 * For "tourist_mode" without login, a playtime limit dialog is shown. Any other reason shows the
 * server-supplied force-offline dialog, or reports onIllegal when there is none. Each branch
 * either calls the listener directly or shows a dialog whose buttons call it, and the real-name
 * action string is only passed through to RealNameDialog.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Pair;

import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.data.MinorLimit.OfflineDialogEntity;
import com.teltario.sdk.dialog.realname.RealNameDialog;
import com.teltario.sdk.dialog.realname.RealNameHintDialog;

/**
 * 游客、防沉迷下线弹窗的帮助类
 */
public class OfflineDialogHelper {

    public static void handleMinorLimit(Activity activity, MinorLimit minorLimit, String userName, final OnMinorLimitListener listener, String realNameActon) {
        // A null limit or null reason is reported (thrown in debug or sent to Sentry), shown as a
        // toast and passed to onIllegal, and nothing else runs.
        if (minorLimit == null || minorLimit.getReason() == null) {
            String message = "MinorLimit is null:" + minorLimit;
            ExceptionHelper.throwExceptionInDebugOrPostSentry(new NullPointerException(message));
            RuntimeUtils.getInstance().toast(activity, message);
            listener.onIllegal(message);
            return;
        }
        OfflineDialogEntity dialogEntity = minorLimit.getDialog();
        if ("tourist_mode".equals(minorLimit.getReason())) {//游客
            if (minorLimit.isCanLogin()) {
                // The pair's first value decides whether a real-name dialog appears at all, and
                // the second whether it is forced. When none is shown, the tourist simply
                // continues through onCancel.
                Pair<Boolean, Boolean> pairRealName = RealNameSettingHelper.getInstance().getRealNameDialogConfig(userName);
                Boolean showRealNameDialog = pairRealName.first;
                Boolean forceRealName = pairRealName.second;
                /**
                 * 是否弹实名弹窗
                 */
                if (showRealNameDialog) {
                    showRealNameHintDialog(activity, listener, forceRealName, realNameActon);
                } else {
                    listener.onCancel();
                }
            } else {
                showTouristTimeOverflowLimitDialog(activity, dialogEntity, listener, realNameActon);
            }
        } else {//限制
            // For non-tourist reasons the dialog content must come from the server; without it the
            // reason is treated as illegal and only toasted and reported.
            if (dialogEntity != null) {
                showCustomForceOfflineDialog(activity, dialogEntity, listener);
            } else {
                String message = "limit reason is illegal:" + minorLimit.getReason();
                RuntimeUtils.getInstance().toast(activity, message);
                listener.onIllegal(message);
            }
        }
    }

    /**
     * Negative button ("跳过") maps to onCancel and positive ("退出") to onSwitchAccount. An enforced
     * entity passes null instead of the negative label, so the only choice offered is exit.
     */
    private static void showCustomForceOfflineDialog(final Activity activity, OfflineDialogEntity offlineDialogEntity, final OnMinorLimitListener listener) {
        DialogHelper.showTitleCommonForceDialog(activity, false, true
                , offlineDialogEntity.getTitle()
                , offlineDialogEntity.getContent()
                , offlineDialogEntity.isEnforce() ? null : "跳过"
                , "退出"
                , new DialogHelper.OnForceNegativeListener() {
                    @Override
                    public void onNegative(Dialog d) {
                        listener.onCancel();
                        d.dismiss();
                    }
                }
                , new DialogHelper.OnForcePositiveListener() {
                    @Override
                    public void onPositive(Dialog d) {
                        listener.onSwitchAccount();
                        d.dismiss();
                    }
                });
    }

    /**
     * Built-in title and text are used unless the entity is present and gives a non-empty value;
     * each field is replaced on its own. "退出" switches account. "马上认证" opens a forced
     * RealNameDialog whose callbacks are forwarded to the listener, and this dialog is dismissed
     * after the real-name dialog is opened.
     */
    private static void showTouristTimeOverflowLimitDialog(final Activity activity, OfflineDialogEntity offlineDialogEntity, final OnMinorLimitListener listener, final String realNameActon) {
        String title = "下线通知（121）";
        String content = "游客账号15天之内只能累计试玩1小时，当前累计时长已达到上限，完成实名认证可以解除游客状态。";
        if (offlineDialogEntity != null) {
            String customTitle = offlineDialogEntity.getTitle();
            if (!TextUtils.isEmpty(customTitle)) {
                title = customTitle;
            }
            String customContent = offlineDialogEntity.getContent();
            if (!TextUtils.isEmpty(customContent)) {
                content = customContent;
            }
        }
        DialogHelper.showTitleCommonForceDialog(activity, false, true
                , title
                , content
                , "退出"
                , "马上认证"
                , new DialogHelper.OnForceNegativeListener() {
                    @Override
                    public void onNegative(Dialog d) {
                        listener.onSwitchAccount();
                        d.dismiss();
                    }
                }
                , new DialogHelper.OnForcePositiveListener() {
                    @Override
                    public void onPositive(Dialog d) {
                        showRealNameDialog(activity, new RealNameDialog.OnRealNameListener() {
                            @Override
                            public void onCancel() {
                                listener.onCancel();
                            }

                            @Override
                            public void onSuccess(boolean isMinor) {
                                listener.onRealNameSuccess(isMinor);
                            }

                            @Override
                            public void onSwitchAccount() {
                                listener.onSwitchAccount();
                            }
                        }, true, realNameActon);
                        d.dismiss();
                    }
                });
    }

    /**
     * 实名弹窗
     */
    private static void showRealNameHintDialog(final Activity activity, final OnMinorLimitListener listener, final boolean forceRealName, final String realNameActon) {
        // Forced mode skips the hint dialog and opens RealNameDialog directly, so the user cannot
        // pass.
        if (forceRealName) {
            showRealNameDialog(activity, new RealNameDialog.OnRealNameListener() {
                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onSuccess(boolean isMinor) {
                    listener.onRealNameSuccess(isMinor);
                }

                @Override
                public void onSwitchAccount() {
                    listener.onSwitchAccount();
                }
            }, forceRealName, realNameActon);
        } else {
            // In this branch forceRealName is always false, so the hint dialog offers pass
            // (onCancel), switch account, and an optional real-name dialog that is also unforced.
            RealNameHintDialog realNameHintDialog = RealNameHintDialog.showRealNameHintDialog(activity, forceRealName);
            realNameHintDialog.setListener(new RealNameHintDialog.OnRealNameHintListener() {
                @Override
                public void onSwitchAccount() {
                    listener.onSwitchAccount();
                }

                @Override
                public void onPass() {
                    listener.onCancel();
                }

                @Override
                public void onRealName() {
                    showRealNameDialog(activity, new RealNameDialog.OnRealNameListener() {
                        @Override
                        public void onCancel() {
                            listener.onCancel();
                        }

                        @Override
                        public void onSuccess(boolean isMinor) {
                            listener.onRealNameSuccess(isMinor);
                        }

                        @Override
                        public void onSwitchAccount() {
                            listener.onSwitchAccount();
                        }
                    }, forceRealName, realNameActon);
                }
            });
        }
    }

    /**
     * The listener is attached after RealNameDialog.showRealNameDialog returns the shown dialog;
     * every caller above wraps its OnMinorLimitListener in this listener.
     */
    public static void showRealNameDialog(Activity activity, RealNameDialog.OnRealNameListener listener, boolean forceRealName, String realNameActon) {
        RealNameDialog realNameDialog = RealNameDialog.showRealNameDialog(activity, forceRealName, realNameActon);
        realNameDialog.setRealNameListener(listener);
    }

    /**
     * 时长防沉迷弹窗回调
     */
    public interface OnMinorLimitListener {

        /**
         * 取消
         */
        void onCancel();

        /**
         * 成功实名，返回是否未成年
         */
        void onRealNameSuccess(boolean isMinor);

        /**
         * 切换账户
         */
        void onSwitchAccount();

        /**
         * 数据非法
         */
        void onIllegal(String illegalMessage);
    }
}
