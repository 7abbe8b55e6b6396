/*
 * Gates a payment behind a server-side pay-limit check before the pay dialog opens. checkPayLimit
 * posts the order amount with the user's access token, then either opens PayDialog or branches on
 * the returned reason: a pending real-name check, a required real-name step, or a limit message.
 * Every branch that ends without PayDialog calls postPayExitEvent, which raises ON_PAY_USER_EXIT
 * with the order's id and amount. A minor who completes real-name verification is sent back
 * through checkPayLimit, so the limit still applies to them.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.OrderInfo;
import com.teltario.sdk.data.PayCheck;
import com.teltario.sdk.dialog.realname.RealNameDialog;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.params.SDKParamsKey;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.personal.realname.RealNameFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PayLimitHelper {

    /**
     * Entry point; orderRequestParams is passed unchanged to every later step, since both the pay
     * dialog and the exit event read it.
     */
    public static void checkPayLimit(Activity context,JSONObject orderRequestParams){
        if (UserManager.getSingleton().isLoggedIn()) {
            JSONObject object = new JSONObject();
            try {
                object.put("product", "game");
                // If the amount string is missing or not a number, Double.valueOf throws and the
                // catch swallows it, so the request is still sent without real_pay.
                object.put("real_pay", Double.valueOf(orderRequestParams.optString(SDKParamsKey.CP_AMOUNT.toString())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
            // The server answers with isCanPay and a reason string, and that reason decides which
            // of the branches below runs.
            RetrofitUtils.getApi().payCheck(body, UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<PayCheck>() {
                @Override
                public void onSuccess(Call<PayCheck> call, PayCheck response) {
                    super.onSuccess(call, response);
                    //检查是否限制支付
                    if (response.isCanPay()) {
                        PayDialog.showPayDialog(context, orderRequestParams);
                    } else {
                        //检查是否限制为空
                        String reason = response.getReason()==null?"":response.getReason();
                        // A null reason becomes "" here, so the switch cannot throw, and
                        // showPayLimitDialog then treats "" as a failed check.
                        switch (reason){
                            case "processing":
                                showRealNameProcessingDialog(context,orderRequestParams);
                                break;
                            case "real_name_set":
                                handleRealName(context,orderRequestParams);
                                break;
                            default:
                                showPayLimitDialog(context,reason,orderRequestParams);
                                break;
                        }

                    }
                }

                @Override
                public void onFailure(Call<PayCheck> call, Throwable throwable) {
                    super.onFailure(call, throwable);
                    // A network or server failure shows an error and also reports the exit, so the
                    // caller learns that this payment attempt ended.
                    ErrorHelper.handleErrorAuto(context, throwable);
                    postPayExitEvent(orderRequestParams);
                }
            });
        }else {
            // Without a login no request is made; the exit event is posted at once.
            postPayExitEvent(orderRequestParams);
            RuntimeUtils.getInstance().toast(context,"未登录");
        }
    }

    private static void showRealNameProcessingDialog(final Activity context, final JSONObject orderRequestParams){
        Dialog dialog = DialogHelper.showTitleCommonDialog(context, "实名认证", "实名信息已提交，结果将于24小时内刷新，请耐心等待。", null, "查看", null, new DialogHelper.OnPositiveListener() {
            @Override
            public void onPositive() {
                MainFragmentHelper.getInstance().addFragmentToMainStack(context, DirectHelper.getMainDialogFragmentManager(context), new RealNameFragment());
            }
        });

        // The exit is reported on any dismissal of this dialog, whichever button closed it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                postPayExitEvent(orderRequestParams);
            }
        });
    }

    private static void handleRealName(final Activity context, final JSONObject orderRequestParams){
        OfflineDialogHelper.showRealNameDialog(context, new RealNameDialog.OnRealNameListener() {

            @Override
            public void onCancel() {
                postPayExitEvent(orderRequestParams);
            }

            @Override
            public void onSuccess(boolean isMinor) {
                // A minor goes through checkPayLimit again so the age-based limit is checked;
                // otherwise PayDialog opens directly.
                if(isMinor){
                    checkPayLimit(context,orderRequestParams);
                }else {
                    PayDialog.showPayDialog(context, orderRequestParams);
                }
            }

            @Override
            public void onSwitchAccount() {
                // The exit event is posted before the account switch begins.
                postPayExitEvent(orderRequestParams);
                LoginHandler.getInstance().switchAccount(context, false);
            }
        }, false, "pay");
    }


    private static void showPayLimitDialog(Context context,String reason, JSONObject orderRequestParams){
        String message;
        // An empty reason shows a toast and reports the exit. No dialog is shown.
        if (TextUtils.isEmpty(reason)) {
            postPayExitEvent(orderRequestParams);
            RuntimeUtils.getInstance().toast(context, "检查用户支付限制失败 reason is null");
            return;
        } else {
            // Five known reason keys map to fixed limit messages; any other non-empty reason is
            // shown as it is after a generic prefix.
            switch (reason) {
                //管理提示
                case "0_8_single":
                case "0_8_month":
                    message = "根据国家相关规定，未满8周岁的用户，不能进行游戏消费。适度游戏益脑，沉迷游戏伤身。";
                    break;
                case "8_16_single":
                    message = "根据国家相关规定，未满16周岁的用户，单次充值不能超过50元。适度游戏益脑，沉迷游戏伤身";
                    break;
                case "16_18_single":
                    message = "根据国家相关规定，未满18周岁的用户，单次充值不能超过100元。适度游戏益脑，沉迷游戏伤身。";
                    break;
                case "8_16_month":
                    message = "根据国家相关规定，未满16周岁的用户，每月充值累计不能超过200元。适度游戏益脑，沉迷游戏伤身。";
                    break;
                case "16_18_month":
                    message = "根据国家相关规定，未满18周岁的用户，每月充值累计不能超过400元。适度游戏益脑，沉迷游戏伤身。";
                    break;

                //不能充值
                default:
                    message = "不能进行游戏消费,reason:" + reason;
                    break;
            }
        }

        // Here the only exit path is the close button, which reports the exit and then dismisses
        // the dialog itself.
        DialogHelper.showTitleCommonForceDialog(context, false, true, "未成年保护", message, null, "关闭", null, new DialogHelper.OnForcePositiveListener() {
            @Override
            public void onPositive(Dialog dialog) {
                postPayExitEvent(orderRequestParams);
                dialog.dismiss();
            }
        });
    }

    /**
     * This uses getString on "cp_order" and "cp_amount", which throws when either key is missing;
     * the catch then skips the event entirely.
     */
    private static void postPayExitEvent(JSONObject orderRequestParams) {
        try {
            OrderInfo orderInfo = new OrderInfo(
                    orderRequestParams.getString("cp_order"),
                    orderRequestParams.getString("cp_amount")
            );
            TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_USER_EXIT, orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
