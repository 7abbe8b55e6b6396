/*
 * Shows a "logging in" dialog for the current account and controls when it may close. The
 * constructor builds and shows it, then schedules a check after LEAST_SHOW_TIME. Callers close it
 * through handleDialogDismiss or requestDismiss, which either close at once or store a listener
 * for the scheduled check to fire. The flags canDismiss and isCancelDialog and the stored listener
 * are shared by the scheduled check, the switch-account button and the dismiss requests, and each
 * of these paths reports isCancelDialog to its listener.
 */
package com.teltario.sdk.view.login;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.dialog.BaseDialog;

public class LoggingDialog extends BaseDialog {
    /**
     * Minimum time in milliseconds the dialog stays up before a dismiss request takes effect; it
     * is the delay of the scheduled check.
     */
    private static final long LEAST_SHOW_TIME = 1000;

    private final Activity mActivity;

    /**
     * Becomes true once the minimum time passes with no pending listener, or when switch account
     * is tapped; until then requestDismiss only stores the listener.
     */
    private boolean canDismiss = false;
    private boolean isCancelDialog = false;
    private OnDismissDoneListener mDoneListener;

    public static LoggingDialog showLoggingDialog(Activity activity) {
        return new LoggingDialog(activity);
    }

    public LoggingDialog(@NonNull final Activity context) {
        super(context);
        mActivity = context;

        String displayUserName = "";

        String accountName = UserManager.getSingleton().getAccountName();
        AccountInfo accountInfo = TokenUtils.getAccountInfoByUserName(accountName);
        if (accountInfo != null) {
            String phone = accountInfo.getPhone();
            // A mobile account with a phone number shows that number passed through
            // TextHelper.mosaicPhone; any other account shows its name. With no matching
            // AccountInfo the name stays empty.
            if (accountInfo.getMobile() && !TextUtils.isEmpty(phone)) {
                displayUserName = TextHelper.mosaicPhone(phone);
            } else {
                displayUserName = accountName;
            }
        }

        View dialogView = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_logging"), null);
        TextView userNameTv = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_logging_username"));
        View switchAccount = dialogView.findViewById(ResUtils.getId(context, "teltario_dialog_logging_switch_account"));

        userNameTv.setText(displayUserName);
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before dismiss, so a later requestDismiss closes at once and
                // reports a cancel.
                isCancelDialog = true;
                canDismiss = true;
                SDKConfigManager.getSingleton().setAutoLogin(false);
                LoginContainer.show(context);
                dismiss();

                // Only a listener stored by an earlier requestDismiss is notified here.
                if(null != mDoneListener) {
                    mDoneListener.onDismissDone(isCancelDialog);
                }
            }
        });

        Window window = getWindow();
        if(null != window) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.y = 100;
        }

        setContentView(dialogView);
        show();

        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: requestDismiss at 300 ms stores the listener, so at 1000 ms this
                // dismisses and notifies. With no request yet, canDismiss is set instead, and a
                // request at 1500 ms closes immediately. A finishing activity skips dismiss but
                // still notifies.
                if(mDoneListener != null && isShowing()) {
                    if (!mActivity.isFinishing()) {
                        dismiss();
                    }
                    mDoneListener.onDismissDone(isCancelDialog);
                } else {
                    canDismiss = true;
                }
            }
        }, LEAST_SHOW_TIME);
    }

    public void requestDismiss(OnDismissDoneListener doneListener) {
        if (canDismiss) {
            dismiss();
            doneListener.onDismissDone(isCancelDialog);
        } else {
            mDoneListener = doneListener;
        }
    }

    public static void handleDialogDismiss(@Nullable LoggingDialog loggingDialog, OnDismissDoneListener doneListener) {
        // A missing dialog reports false; one no longer showing reports its own flag.
        if (loggingDialog == null || !loggingDialog.isShowing()) {
            doneListener.onDismissDone(loggingDialog == null ? false : loggingDialog.isCancelDialog);
        } else {
            loggingDialog.requestDismiss(doneListener);
        }
    }

    public interface OnDismissDoneListener {
        void onDismissDone(boolean isCancelDialog);
    }
}
