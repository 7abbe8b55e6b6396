/*
 * Turns server error responses that mean the session was forced offline into a blocking dialog for
 * the player. handleRunningOffline reads the JSON "code" field of a 400 or 401 body, maps each
 * known code to one of the show methods, and posts that method through RuntimeUtils.runInUiThread,
 * returning whether the code was recognised. All dialogs share the static mSingleDialog slot: each
 * show method does nothing while it is non-null, and handleDialogDismiss resets it to null on
 * dismiss, so only one offline dialog is tracked at a time. Buttons then exit the SDK or switch
 * account, while the account-deletion case can instead recall the deletion over the network and
 * refresh the token.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.ActivityLifecycleHelper;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.helper.LoginHelper;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.manager.TokenManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 下线异常弹窗
 */
public class SingletonOfflineDialogHelper {

    /**
     * Shared one-dialog guard for every show method: it is set when a dialog is created and
     * cleared only by the dismiss listener that handleDialogDismiss attaches. While it holds a
     * dialog, later offline responses still make handleRunningOffline return true but show nothing
     * new. It is static and read and written without locking; handleRunningOffline posts the show
     * calls through runInUiThread.
     */
    private static Dialog mSingleDialog;
    /**
     * Business codes compared against the integer "code" field of the error body. Codes that share
     * a dialog fall through to the same case below: reset and rollback, the two account frozen
     * codes, and the sub user frozen and error codes.
     */
    public static final int PASSWORD_CHANGED_SDK_FIND_CODE = 4000009;
    public static final int PASSWORD_CHANGED_RESET_CODE = 4000056; //密码被修改(密码被重置)
    public static final int PASSWORD_CHANGED_APP_CODE = 4000443;
    public static final int PASSWORD_CHANGED_APP_FIND_CODE = 4000445;
    public static final int PASSWORD_CHANGED_ROLLBACK_CODE = 4000434;
    public static final int SUB_USER_RECYCLE_CODE = 4000449;
    public static final int SUB_USER_FROZEN_CODE = 4000447;
    public static final int PASSWORD_CHANGED_SDK_CODE = 4000336;
    public static final int SUB_USER_ERROR_CODE = 4010001;
    public static final int BLACK_LISTS_CODE = 4000081;
    public static final int ACCOUNT_FROZEN_CODE = 4000072;
    public static final int ACCOUNT_FROZEN_FOREVER_CODE = 4000262;
    public static final int SUB_USER_SELLING_CODE = 4000446;
    public static final int SUB_USER_SELLOUT_CODE = 4000448;
    public static final int SUB_USER_CHANGED_GAME_CODE = 4000554;
    public static final int DELETE_USER_HINT_CODE = 4000488;
    public static final int MULTIPLE_DEVICES_CODE = 4010004;


    /**
     * 处理下线，并在已处理时使登录数据失效
     */
    public static boolean handleRunningOfflineAndInvalidLoginData(Response resp) {
        // handleRunningOffline only decides and posts, and the dialog runs later. Login data is
        // therefore invalidated here, before the dialog appears, and only when a known offline
        // code was found.
        boolean isHandleRunningOffline = handleRunningOffline(resp);
        if (isHandleRunningOffline) {
            UserManager.getSingleton().invalidLoginData();
        }
        return isHandleRunningOffline;
    }

    /**
     * 处理下线
     */
    public static boolean handleRunningOffline(Response resp) {
        // Stays false unless a case in the switch sets it. A null response, another status, a null
        // body, unparsable JSON or an unknown code all return false.
        boolean isRunningOffline = false;
        if (resp != null) {
            int statusCode = resp.code();
            ResponseBody body = resp.body();
            String errorBody = "";
            // Only 400 and 401 are inspected. For example, a 403 with the same JSON body returns
            // false without being read.
            if ((statusCode == 401 || statusCode == 400) && body != null) {
                try {
                    // peekBody copies up to the given byte count without consuming the original
                    // body, so callers can still read resp.body() afterwards. If this throws,
                    // errorBody stays empty and that empty text is what gets reported below.
                    errorBody = resp.peekBody(2147483646L).string();
                    JSONObject object = new JSONObject(errorBody);
                    // A missing or non-numeric code yields -1, which hits default and returns
                    // false. Example: a 401 with {"code":4000447} matches SUB_USER_FROZEN_CODE,
                    // posts showSubUserFrozenDialog and returns true.
                    int code = object.optInt("code", -1);
                    switch (code) {
                        case PASSWORD_CHANGED_SDK_FIND_CODE:
                            //游戏内通知 密码被修改
                            isRunningOffline = true;
                            // Each case sets the flag synchronously and only posts the dialog. The
                            // return value is fixed before the dialog is shown, or before the
                            // mSingleDialog guard skips it.
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The string only fills the title tag. Several codes share a
                                    // tag; for example reset and rollback both show 113.
                                    showPasswordChangedDialog("112");
                                }
                            });
                            break;
                        case PASSWORD_CHANGED_APP_FIND_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPasswordChangedDialog("212");
                                }
                            });
                            break;
                        case PASSWORD_CHANGED_RESET_CODE:
                        case PASSWORD_CHANGED_ROLLBACK_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPasswordChangedDialog("113");
                                }
                            });
                            break;
                        case PASSWORD_CHANGED_APP_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPasswordChangedDialog("211");
                                }
                            });

                            break;
                        case PASSWORD_CHANGED_SDK_CODE:
                            //密码被修改 清除token
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPasswordChangedDialog("111");
                                }
                            });
                            break;
                        // Both frozen codes share one dialog, whose buttons differ from the other
                        // dialogs.
                        case ACCOUNT_FROZEN_CODE:
                        case ACCOUNT_FROZEN_FOREVER_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAccountFrozenDialog();
                                }
                            });
                            break;
                        case SUB_USER_SELLING_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSubUserSellingDialog();
                                }
                            });
                            break;
                        case SUB_USER_SELLOUT_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSubUserSellOutDialog();
                                }
                            });
                            break;
                        case SUB_USER_FROZEN_CODE:
                        case SUB_USER_ERROR_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSubUserFrozenDialog();
                                }
                            });
                            break;
                        case SUB_USER_RECYCLE_CODE:
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSubUserRecycleDialog();
                                }
                            });
                            break;
                        case BLACK_LISTS_CODE: //主号为黑名单
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAccountBlacklistsDialog();
                                }
                            });
                            break;
                        case MULTIPLE_DEVICES_CODE:
                            // 多设备登录处理
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMultipleDevicesDialog();
                                }
                            });
                            break;
                        case DELETE_USER_HINT_CODE:
                            // 用户注销中提示
                            final Login loginData = UserManager.getSingleton().getLoginData();
                            if (loginData != null) {
                                isRunningOffline = true;
                                // errorBody is reassigned above, so the anonymous Runnable cannot
                                // capture it. This final copy carries the whole body to
                                // ErrorHelper, and showDeleteUserDialog later parses token and
                                // delete_date from it.
                                final String finalErrorBody = errorBody;
                                RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleDeleteUser(ErrorHelper.getErrorEntity(finalErrorBody));
                                    }
                                });
                            }
                            break;
                        case SUB_USER_CHANGED_GAME_CODE:
                            // 小号已兑换为转游点 下线
                            isRunningOffline = true;
                            RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSubUserChangedGameDialog();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // Failures from peeking or parsing land here. They happen before any case sets
                    // the flag, so the method returns false, and the raw text goes to
                    // SentryManager.
                    ex.printStackTrace();
                    //发生异常采集
                    SentryManager.getInstance().onJsonExceptionEvent(ex
                            , "handleRunningOffline"
                            , errorBody);
                }
            }
        }
        return isRunningOffline;
    }

    /**
     * 多设备登录弹窗
     */
    public static void showMultipleDevicesDialog() {
        // This public entry follows the same guard, so a call made while any offline dialog is
        // tracked is ignored.
        if (mSingleDialog == null) {
            Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（101）"
                    , "您的账号在另一台设备登录了游戏。如非本人操作，密码可能已经泄露，建议联系客服寻求帮助。"
                    , "退出"
                    , " 重新登录"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            // This button does not dismiss the dialog itself; the guard is
                            // released only if something later dismisses it.
                            SDKConfigManager.getSingleton().exitSDK(true);
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            // The account is switched first. The dismissal then fires the listener
                            // from handleDialogDismiss, which frees the guard for the next offline
                            // event.
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            // Must come after the assignment, because handleDialogDismiss attaches its listener to
            // whatever mSingleDialog holds at that moment.
            handleDialogDismiss();
        }
    }

    /**
     * 处理用户被注销提示
     *
     * @param errorEntity
     */
    private static void handleDeleteUser(ErrorEntity errorEntity) {
        // Uses the activity that is current when the posted Runnable runs, not the one current
        // when the response arrived.
        final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
        SingletonOfflineDialogHelper.showDeleteUserDialog(activity,
                errorEntity,
                new LoginHelper.OnRecallDeleteSuccessListener() {
                    @Override
                    public void onSuccess() {
                        //如果注销用户撤销成功就刷新一次token
                        String spUser = UserManager.getSingleton().getAccessToken();
                        TokenManager.getSingleton().refreshToken(spUser, new TokenManager.IRefreshTokenCallBack() {
                            @Override
                            public void onSuccess(String token) {
                                UserManager.getSingleton().setIsLoggedIn(true);
                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // Reached when the player declines, when the body has no token, or when
                        // the recall request fails. Each of these ends in an account switch.
                        LoginHandler.getInstance().switchAccount(activity, true);
                    }
                });
    }

    /**
     * 账号被冻结弹窗
     */
    private static void showAccountFrozenDialog() {
        // Here the buttons are swapped compared with the other dialogs. Negative switches account
        // and dismisses; positive opens a contact session without dismissing, so the dialog stays
        // up afterwards.
        if (mSingleDialog == null) {
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（102）"
                    , "账号已被冻结。如有疑问，请联系客服（QQ：123456789）。"
                    , "退出"
                    , " 前往QQ"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            // Uses the application context and the same contact number that the
                            // message text shows, so the two literals must change together.
                            DirectHelper.startQQSession(Config.applicationContext, "123456789");
                        }
                    }
            );
            handleDialogDismiss();
        }
    }

    /**
     * 密码被修改
     */
    private static void showPasswordChangedDialog(String code_tag) {
        // code_tag only fills the title: "111" gives 下线通知（111）. The body text is the same for
        // every password code.
        if (mSingleDialog == null) {
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（" + code_tag + "）"
                    , "您的账号已被修改密码。如非本人操作，密码可能已经泄露，建议联系客服寻求帮助。"
                    , "退出"
                    , "重新登录"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            SDKConfigManager.getSingleton().exitSDK(true);
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            handleDialogDismiss();
            //修改过密码后清除token
            Login login = UserManager.getSingleton().getLoginData();
            if (login != null) {
                TokenUtils.removeTokenWithId(login.getUser().getUsername());
            }
        }
    }

    /**
     * 小号冻结弹窗
     */
    private static void showSubUserFrozenDialog() {
        // Shared by SUB_USER_FROZEN_CODE and SUB_USER_ERROR_CODE, with the same exit and re-login
        // buttons as the password dialog.
        if (mSingleDialog == null) {
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（131）"
                    , "账号状态异常。如有疑问，请联系客服。"
                    , "退出"
                    , " 重新登录"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            SDKConfigManager.getSingleton().exitSDK(true);
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            handleDialogDismiss();
        }
    }

    /**
     * 账号黑名单弹窗
     */
    private static void showAccountBlacklistsDialog() {
        // Shows a single button: null text and a null listener drop the negative side. The button
        // labelled 退出 calls switchAccount and dismisses rather than exitSDK.
        if (mSingleDialog == null) {
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（202）"
                    , "账号状态异常。如有疑问，请联系客服。"
                    , null
                    , " 退出"
                    , null
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            handleDialogDismiss();
        }
    }

    /**
     * 小号出售中弹窗
     */
    private static void showSubUserSellingDialog() {
        // Same exit and re-login pattern as the sell-out and recycle dialogs; only the title tag
        // and the message differ.
        if (mSingleDialog == null) {
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（232）"
                    , "当前小号正在出售，无法继续游戏。"
                    , "退出"
                    , " 重新登录"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            SDKConfigManager.getSingleton().exitSDK(true);
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            handleDialogDismiss();
        }
    }

    /**
     * 小号已出售弹窗
     */
    private static void showSubUserSellOutDialog() {
        // Shown for SUB_USER_SELLOUT_CODE. Exit leaves the dialog for exitSDK; re-login switches
        // account and dismisses.
        if (mSingleDialog == null) {
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（233）"
                    , "当前小号已售出。"
                    , "退出"
                    , " 重新登录"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            SDKConfigManager.getSingleton().exitSDK(true);
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            handleDialogDismiss();
        }
    }

    /**
     * 小号已回收弹窗
     */
    private static void showSubUserRecycleDialog() {
        // Shown for SUB_USER_RECYCLE_CODE, with the same button handling as the sell-out dialog.
        if (mSingleDialog == null) {
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , "下线通知（234）"
                    , "当前小号已回收。"
                    , "退出"
                    , " 重新登录"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            SDKConfigManager.getSingleton().exitSDK(true);
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            handleDialogDismiss();
        }
    }


    /**
     * 账号注销中提示弹窗，可撤销注销
     *
     * @param errorEntity 错误封装实体类
     * @param listener    撤销成功或失败回调
     */
    public static void showDeleteUserDialog(final Activity activity, ErrorEntity errorEntity,
                                            final LoginHelper.OnRecallDeleteSuccessListener listener) {
        // Public and guarded like the others. If a dialog is already tracked, nothing happens and
        // the listener is not called at all.
        if (mSingleDialog == null) {
            String token = "";
            String deleteDate = "";
            try {
                // getString throws when a key is missing. A body without token leaves both values
                // empty; a body with token but no delete_date keeps the token and leaves the date
                // empty.
                JSONObject deleteErrObj = new JSONObject(errorEntity.getErrorBody());
                token = deleteErrObj.getString("token");
                deleteDate = deleteErrObj.getString("delete_date");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On the empty-token path a toast is shown and the listener fails at once.
            // mSingleDialog is never assigned, so the guard stays free.
            if (TextUtils.isEmpty(token)) {
                RuntimeUtils.getInstance().toast(activity
                        , "你的账号处于注销中状态,token is null");
                listener.onFailure();
            } else {
                final String finalToken = token;
                // deleteDate is inserted verbatim and is an empty string when the body lacked it.
                mSingleDialog = DialogHelper.showDeleteUserHintDialog(activity
                        , "你的账号处于注销中状态，将于 " + deleteDate + " 被永久注销"
                        , new DialogHelper.OnForceNegativeListener() {
                            @Override
                            public void onNegative(Dialog dialog) {
                                // Dismissing first frees the guard before onFailure switches
                                // account.
                                dialog.dismiss();
                                listener.onFailure();
                            }
                        }
                        , new DialogHelper.OnForcePositiveListener() {
                            @Override
                            public void onPositive(final Dialog dialog) {
                                // The dialog stays open while the recall request runs and is
                                // dismissed only on success.
                                recallDeleteUser(finalToken, dialog, listener);
                            }
                        }
                );
                handleDialogDismiss();
            }
        }
    }

    /**
     * 撤销用户注销
     */
    private static void recallDeleteUser(String finalToken, final Dialog dialog,
                                         final LoginHelper.OnRecallDeleteSuccessListener listener) {
        // Sends the token as a one-key JSON object; for example, token abc becomes
        // {"token":"abc"}.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", finalToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        RetrofitUtils.getApi().recallDeleteUser(body)
                .enqueue(new MainThreadCallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, ResponseBody resp) {
                        // The dialog is dismissed before the listener runs, so the guard is free
                        // again when the token refresh starts. The toast comes last and uses the
                        // application context.
                        super.onSuccess(call, resp);
                        dialog.dismiss();
                        listener.onSuccess();
                        RuntimeUtils.getInstance().toast(Config.applicationContext
                                , "撤销注销成功");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The dialog is not dismissed here; the listener's failure path, an
                        // account switch in handleDeleteUser, decides what follows.
                        super.onFailure(call, t);
                        listener.onFailure();
                    }

                });
    }

    /**
     * 小号已兑换为转游点 下线
     */
    private static void showSubUserChangedGameDialog() {
        if (mSingleDialog == null) {
            String title;
            String content;
            SubUser subUser = UserManager.getSingleton().getSubUser();
            // True only when the sub user record exists and its sub user list is non-null and
            // empty. That selects tag 240 and the message about a newly created sub account; any
            // other state selects 239.
            boolean isSingleSubSuer = subUser != null
                    && subUser.getSubUsers() != null
                    && subUser.getSubUsers().isEmpty();
            // subName is read before the branch and used by both messages, so getSubUserInfo()
            // must return non-null here. Example: with subName A, the 239 case shows
            // 您的A已兑换为转游点，请重新选择小号登录.
            String subName = UserManager.getSingleton().getSubUserInfo().getSubName();
            if (isSingleSubSuer) {
                title = "下线通知（240）";
                content = "您的" + subName + "已兑换为转游点，已自动为您新建一个小号，请重新选择小号登录。";
            } else {
                title = "下线通知（239）";
                content = "您的" + subName + "已兑换为转游点，请重新选择小号登录";
            }
            final Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
            mSingleDialog = DialogHelper.showTitleCommonForceDialog(activity
                    , false
                    , true
                    , title
                    , content
                    , "退出"
                    , " 重新登录"
                    , new DialogHelper.OnForceNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            SDKConfigManager.getSingleton().exitSDK(true);
                        }
                    }
                    , new DialogHelper.OnForcePositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            LoginHandler.getInstance().switchAccount(activity, true);
                            mSingleDialog.dismiss();
                        }
                    }
            );
            handleDialogDismiss();
        }
    }

    // 监听弹窗销毁
    private static void handleDialogDismiss() {
        // Does nothing when the slot is empty, so a call after a path that never assigned a dialog
        // has no effect.
        if (mSingleDialog != null) {
            // 当弹窗销毁后，清空 mSingleDialog 的引用
            mSingleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the slot is what lets the next offline response show a dialog.
                    // Without this listener, every later show call would be skipped.
                    mSingleDialog = null;
                }
            });
        }
    }
}
