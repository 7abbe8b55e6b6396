/*
 * Fetches a high-paid-user prompt for the current access token and, once it arrives on the main
 * thread, shows it as a dialog with a title, a scrollable body and two buttons. The static entry
 * point sends the request. On success it builds the dialog, whose constructor inflates the layout,
 * binds the buttons and shows itself. On failure it skips straight to the queue listener. Both
 * buttons end in dismiss, so the dismiss listener is the one place that calls onNext and lets the
 * login queue move on.
 */
package com.teltario.sdk.dialog.loginqueue.highpaiduser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.HighPaidUser;
import com.teltario.sdk.dialog.BaseDialog;
import com.teltario.sdk.dialog.loginqueue.LoginQueueDialogHelper;
import com.teltario.sdk.dialog.loginqueue.OnLoginQueueListener;

import retrofit2.Call;

public class HighPaidUserDialog extends BaseDialog {
    /**
     * Shows itself at the end, so callers only construct it. highPaidUser and listener must be
     * non-null, because their getters and onNext are called without checks.
     */
    public HighPaidUserDialog(@NonNull final Context context, final HighPaidUser highPaidUser, final OnLoginQueueListener listener) {
        super(context);
        final View contentView = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_high_paid_user"), null);
        final TextView title = contentView.findViewById(ResUtils.getId(getContext(), "teltario_dialog_high_paid_user_title"));
        final TextView content = contentView.findViewById(ResUtils.getId(getContext(), "teltario_dialog_high_paid_user_content"));
        final TextView negative = contentView.findViewById(ResUtils.getId(getContext(), "teltario_dialog_high_paid_user_negative"));
        final TextView positive = contentView.findViewById(ResUtils.getId(getContext(), "teltario_dialog_high_paid_user_positive"));
        title.setText(highPaidUser.getTitle());
        content.setText(highPaidUser.getContent());
        // Lets long content scroll inside the TextView itself instead of growing the dialog.
        content.setMovementMethod(new ScrollingMovementMethod());
        positive.setText(highPaidUser.getButtonContent());
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without navigating still advances the queue, through the dismiss
                // listener below.
                dismiss();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts before dismiss, so onNext runs only after the target page has
                // been requested.
                LoginQueueDialogHelper.directToSpecificPage(context, highPaidUser);
                dismiss();
            }
        });
        // Also fires on back press or any other dismissal, so every way out of the dialog
        // continues the queue.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onNext();
            }
        });
        setContentView(contentView);
        show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each side is the smaller of the screen size less 10dp and a fixed default of 300x424dp.
        // For example, if dip2px gives 30px for 10dp and 900px for 300dp, a 1080px-wide screen
        // gets 900px, while an 800px-wide one gets 770px.
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int displayHeight = height - DisplayUtils.dip2px(getContext(), 10);
            int displayWidth = width - DisplayUtils.dip2px(getContext(), 10);
            int defaultHeight = DisplayUtils.dip2px(getContext(), 424);
            int defaultWidth = DisplayUtils.dip2px(getContext(), 300);
            width = Math.min(displayWidth, defaultWidth);
            height = Math.min(displayHeight, defaultHeight);
            window.setLayout(width, height);
        }
    }

    /**
     * Asynchronous: returns at once, and the queue continues only from one of the two callbacks
     * below.
     */
    public static void showHighPaidUserDialog(final Activity context, final OnLoginQueueListener listener) {
        String accessToken = UserManager.getSingleton().getAccessToken();
        Call<HighPaidUser> besturlCall = RetrofitUtils.getApi().getHighPaidUser(accessToken);
        besturlCall.enqueue(new MainThreadCallBack<HighPaidUser>() {
            @Override
            public void onMainThreadSuccess(Call<HighPaidUser> call, HighPaidUser response) {
                super.onMainThreadSuccess(call, response);
                new HighPaidUserDialog(context, response, listener);
            }

            @Override
            public void onMainThreadFailure(Call<HighPaidUser> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // A failed request skips this step, so the queue does not stall waiting for a
                // dialog that never appears.
                listener.onNext();
            }
        });
    }
}
