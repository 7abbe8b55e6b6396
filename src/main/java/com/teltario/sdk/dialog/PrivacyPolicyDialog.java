/*
 * Shows a one-time privacy-policy prompt that must be accepted before the caller's flow continues.
 * checkPrivacyPolicy shows the dialog only when the app's meta-data enables it and the stored flag
 * has not yet been cleared; otherwise it calls onPass straight away. Two phrases in the layout
 * text become tappable links that open the user agreement and the privacy page. Confirming clears
 * the flag, so the prompt does not show again. Rejecting opens a second dialog that either exits
 * the SDK or returns to this one.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.view.WebActivity;

public class PrivacyPolicyDialog extends BaseDialog {

    /**
     * Preference key for "still needs to be shown"; it reads as true until confirm writes false.
     */
    private static final String PRIVACY_POLICY_KEY = "PRIVACY_POLICY_KEY";

    public interface OnPrivacyPolicyListener {
        void onPass();
    }

    /**
     * Manifest meta-data key; the prompt is enabled only when its value is the exact string
     * "true".
     */
    private static final String PRIVACY_POLICY_META_KEY = "teltario_privacy_policy";

    private static final String USER_PROTOCOL_TAG = "《用户协议》";
    private static final String PRIVACY_POLICY = "《隐私政策》";

    /**
     * The constructor shows the dialog, so creating an instance here is enough; onPass runs later,
     * from the confirm button.
     */
    public static void checkPrivacyPolicy(Activity activity, final OnPrivacyPolicyListener policyListener) {

        if (isShowPrivacyPolicy(activity)) {
            new PrivacyPolicyDialog(activity, policyListener);
        } else {
            policyListener.onPass();
        }
    }

    /**
     * 是否展示温馨提示
     */
    private static boolean isShowPrivacyPolicy(Activity activity) {

        String showPrivacyPolicy = PackageUtils.getMetaData(activity, PRIVACY_POLICY_META_KEY);
        return "true".equals(showPrivacyPolicy) && SPUtils.getBoolean(PRIVACY_POLICY_KEY, true);
    }

    public PrivacyPolicyDialog(@NonNull Context context, final OnPrivacyPolicyListener policyListener) {
        super(context);

        View dialogView = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_privacy_policy"), null);

        TextView contentTv = dialogView.findViewById(ResUtils.getId(context, "teltario_privacy_policy_content"));
        View confirmBtn = dialogView.findViewById(ResUtils.getId(context, "teltario_privacy_policy_confirm"));
        View cancelBtn = dialogView.findViewById(ResUtils.getId(context, "teltario_privacy_policy_cancel"));

        String content = contentTv.getText().toString();

        // The layout text must contain both tags, because indexOf returns -1 otherwise and setSpan
        // rejects a negative start. The spans only take taps because a LinkMovementMethod is set
        // on the TextView below.
        int userProtocolIndex = content.indexOf(USER_PROTOCOL_TAG);
        int privacyPolicyIndex = content.indexOf(PRIVACY_POLICY);

        //创建一个 SpannableStringBuilder对象
        SpannableStringBuilder contentText = new SpannableStringBuilder(content);
        //通过onClick方法获取点击事件回调，添加span
        contentText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.startUserProtocolActivity(getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in a fixed blue with no underline in place of the default link
                // style; the second span below repeats this.
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }
        }, userProtocolIndex, userProtocolIndex + USER_PROTOCOL_TAG.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.startPrivacyActivity(getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }
        }, privacyPolicyIndex, privacyPolicyIndex + PRIVACY_POLICY.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //TextView设置内容
        contentTv.setText(contentText);
        //设置LinkMovementMethod对象
        contentTv.setMovementMethod(new LinkMovementMethod());

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before onPass, so a later check skips the prompt even if the
                // pass callback starts another flow.
                SPUtils.setBoolean(PRIVACY_POLICY_KEY, false);
                policyListener.onPass();
                PrivacyPolicyDialog.this.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRejectDialog();
            }
        });

        // Back and outside touches cannot close the dialog, so only confirm ends it, or the SDK
        // exit reached through reject.
        setCancelable(false);
        setContentView(dialogView);
        show();
    }

    private void showRejectDialog() {
        // In the reject dialog, the negative button exits the SDK and the positive button closes
        // only this reject dialog, which leaves the policy dialog still showing.
        DialogHelper.showTitleCommonForceDialog(getContext(),
                "teltario_dialog_privacy_reject", true,
                null, null, null, null,
                new DialogHelper.OnForceNegativeListener() {
                    @Override
                    public void onNegative(Dialog dialog) {
                        SDKConfigManager.getSingleton().exitSDK(true);
                    }
                },
                new DialogHelper.OnForcePositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }
}
