/*
 * Shows a non-cancelable prompt asking the user to complete real-name verification, with choices
 * to verify, skip or switch account. The constructor builds the dialog and shows it at once. Each
 * choice notifies the optional listener and then dismisses. With forced verification only the
 * verify choice remains, because the skip button, its divider and the switch-account control are
 * hidden.
 */
package com.teltario.sdk.dialog.realname;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.dialog.BaseDialog;

public class RealNameHintDialog extends BaseDialog {
    private OnRealNameHintListener mListener;
    /**
     * Decides whether the skip and switch-account choices are offered.
     */
    private final boolean mForceRealName;

    /**
     * The constructor already calls show(), so attach the listener afterwards with setListener. A
     * click notifies only a listener set by then.
     */
    public static RealNameHintDialog showRealNameHintDialog(Context context, boolean forceRealName) {
        return new RealNameHintDialog(context, forceRealName);
    }


    public RealNameHintDialog(@NonNull Context context, boolean forceRealName) {
        super(context);
        this.mForceRealName = forceRealName;
        setContentView(createDialogView(context));
        setCancelable(false);
        show();
    }


    /**
     * Views are looked up by resource name. The content text comes from the real-name setting when
     * that is non-empty; otherwise the layout's own text stays.
     */
    private View createDialogView(Context context) {
        View view = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_real_name_hint"), null);
        View switchAccount = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_switch_account"));
        View hintNegative = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_hint_negative"));
        View hintLine = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_hint_line"));
        View hintPositive = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_hint_positive"));
        TextView realNameContent = view.findViewById(ResUtils.getId(getContext(), "teltario_dialog_real_name_content"));

        String dialogContent = RealNameSettingHelper.getInstance().getRealNameSetting().getRealNamePopupContent();
        if (!TextUtils.isEmpty(dialogContent)) {
            realNameContent.setText(dialogContent);
        }

        // Each handler calls the listener before dismiss, because nothing reports the choice on
        // dismiss itself.
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSwitchAccount();
                }
                dismiss();
            }
        });
        hintNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPass();
                }
                dismiss();
            }
        });
        hintPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRealName();
                }
                dismiss();
            }
        });
        // Both branches set visibility explicitly, so the layout's defaults never decide which
        // choices appear.
        if (mForceRealName) {
            switchAccount.setVisibility(View.GONE);
            hintNegative.setVisibility(View.GONE);
            hintLine.setVisibility(View.GONE);
        } else {
            switchAccount.setVisibility(View.VISIBLE);
            hintNegative.setVisibility(View.VISIBLE);
            hintLine.setVisibility(View.VISIBLE);
        }
        return view;
    }


    public void setListener(OnRealNameHintListener listener) {
        mListener = listener;
    }

    /**
     * One method per choice: onPass for skip, onRealName for verify and onSwitchAccount for
     * switching account.
     */
    public interface OnRealNameHintListener {
        void onPass();

        void onRealName();

        void onSwitchAccount();
    }
}
