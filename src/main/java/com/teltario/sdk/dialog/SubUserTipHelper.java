/*
 * Maps a sub-account's status and meta pair to a titled notice and shows it. An optional positive
 * listener then resumes the caller: it fires when the notice is dismissed, or right after a toast
 * when no message matches, so the caller's flow continues either way.
 */
package com.teltario.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.SubUserInfo;

public class SubUserTipHelper {

    public static void showSubUserTipDialog(Context context, SubUserInfo subUserInfo,
                                            @Nullable DialogHelper.OnPositiveListener positiveListener) {
        // Status and meta select the message; the sub-account name is only inserted into the text.
        String status = subUserInfo.getStatus();
        String meta = subUserInfo.getMeta();
        String subName = subUserInfo.getSubName();
        // Empty content doubles as the no-match signal checked below, so every branch that
        // recognises a pair must set it.
        String content = "";
        String title = "";

        if ("frozen".equals(status)) {
            // Any frozen meta other than sale, null included, falls to the generic frozen message.
            if("sale".equals(meta)){
                title= "状态提醒（232）";
                content = "你的小号（"+subName+"）正在出售中，请选择其它小号或新建小号再进入游戏。";
            } else{
                title= "状态提醒（131）";
                content = "你的小号（"+subName+"）已被冻结，如有疑问，请联系客服。";
            }
        } else if ("abandoned".equals(status) && !TextUtils.isEmpty(meta)) {
            switch (meta) {
                case "recycle":
                    title= "状态提醒（234）";
                    content = "你的小号（"+subName+"）已回收成功";
                    break;
                case "sell_out":
                    title= "状态提醒（233）";
                    content = "你的小号（"+subName+"）已出售成功";
                    break;
                case "sell_out&create":
                    title= "状态提醒（235）";
                    content = "你的小号（"+subName+"）已出售成功，系统已帮你重新创建了一个小号。";
                    break;
                case "recycle&create":
                    title= "状态提醒（236）";
                    content = "你的小号（"+subName+"）已回收成功，系统已帮你重新创建了一个小号。";
                    break;
                case "change_game_exchange":
                    title= "状态提醒（239）";
                    content = "你的小号（"+subName+"）已兑换为转游点";
                    break;
                case "change_game_exchange&create":
                    title= "状态提醒（240）";
                    content = "你的小号（"+subName+"）已兑换为转游点，并自动为您新建一个小号";
                    break;
            }
        } else if ("normal".equals(status) && !TextUtils.isEmpty(meta)) {
            switch (meta) {
                case "sell_out":
                    title= "状态提醒（238）";
                    content = "你购买了一个新的小号（"+subName+"）";
                    break;
                case "redeem":
                    title= "状态提醒（237）";
                    content = "你的小号（"+subName+"）已赎回成功";
                    break;
                case "change_game_redeem":
                    title= "状态提醒（241）";
                    content = "您的（"+subName+"）已赎回成功，可继续使用该小号";
                    break;
            }
        }

        // An unrecognised pair still invokes the listener, so the caller is not left waiting for a
        // dialog that never appears.
        if(TextUtils.isEmpty(content)){
            RuntimeUtils.getInstance().toast(context, "未能识别的小号状态 status=>"+status+" ,meta=>"+meta);
            if(positiveListener!=null){
                positiveListener.onPositive();
            }
        }else{
            Dialog dialog = DialogHelper.showTitleCommonDialog(context, title, content, null, "知道了",
                    null, null);
            // The listener is tied to dismissal rather than to the button, so whatever dismisses
            // the dialog continues the flow; if no dialog is returned, no hook is attached.
            if(dialog !=null){
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(positiveListener!=null){
                            positiveListener.onPositive();
                        }
                    }
                });

            }

        }

    }
}
